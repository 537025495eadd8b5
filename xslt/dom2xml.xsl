<?xml version="1.0" encoding="UTF-8"?>
<!-- dom2xml.xsl: writes the DOM unchanged as indented XML (the .JavaST and .o2cm files). -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
                xmlns:xalan="http://xml.apache.org/xalan">
  <xsl:output method="xml" encoding="UTF-8" indent="yes" xalan:indent-amount="2"
              omit-xml-declaration="yes"/>
  <xsl:strip-space elements="*"/>

  <!-- the declaration is written here so that the root element starts on its own line -->
  <xsl:template match="/">
    <xsl:text disable-output-escaping="yes">&lt;?xml version="1.0" encoding="UTF-8"?&gt;&#10;</xsl:text>
    <xsl:apply-templates/>
  </xsl:template>

  <xsl:template match="@*|node()">
    <xsl:copy>
      <xsl:apply-templates select="@*|node()"/>
    </xsl:copy>
  </xsl:template>
</xsl:stylesheet>
