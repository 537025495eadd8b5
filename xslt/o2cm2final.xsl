<?xml version="1.0" encoding="UTF-8"?>
<!-- o2cm2final.xsl: copies an o2cm document without any contract or test. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="xml" encoding="UTF-8"/>

  <xsl:template match="@*|node()">
    <xsl:copy>
      <xsl:apply-templates select="@*|node()"/>
    </xsl:copy>
  </xsl:template>

  <xsl:template match="MethSign/Precondition|MethSign/Postcondition|ClsSign/Invariant|Class/Test"/>
</xsl:stylesheet>
