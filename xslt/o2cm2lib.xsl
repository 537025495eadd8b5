<?xml version="1.0" encoding="UTF-8"?>
<!-- o2cm2lib.xsl: copies an o2cm document without its postconditions, invariants and tests
     (library mode keeps only the preconditions). -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="xml" encoding="UTF-8"/>

  <xsl:template match="@*|node()">
    <xsl:copy>
      <xsl:apply-templates select="@*|node()"/>
    </xsl:copy>
  </xsl:template>

  <xsl:template match="MethSign/Postcondition|ClsSign/Invariant|Class/Test"/>
</xsl:stylesheet>
