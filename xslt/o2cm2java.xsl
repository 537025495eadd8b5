<?xml version="1.0" encoding="UTF-8"?>
<!-- o2cm2java.xsl: writes the instrumented Java source of a top-level class from its o2cm
     document: the contracts become checks throwing java.lang.AssertionError, the tests become
     tunit_/tcase_/tsuite_ methods. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="text" encoding="UTF-8"/>

  <xsl:variable name="nl" select="'&#10;'"/>
  <xsl:variable name="tab" select="'    '"/>

  <xsl:template match="/">
    <xsl:apply-templates select="o2cm"/>
  </xsl:template>

  <!-- package, imports, then the top-level class -->
  <xsl:template match="o2cm">
    <xsl:if test="string(ClsPackage/@name) != ''">
      <xsl:value-of select="concat('package ', ClsPackage/@name, ';', $nl, $nl)"/>
    </xsl:if>
    <xsl:for-each select="Class/ClsLinks/Suppliers/Supplier">
      <xsl:value-of select="concat('import ', normalize-space(.), ';', $nl)"/>
      <xsl:if test="position() = last()"><xsl:value-of select="$nl"/></xsl:if>
    </xsl:for-each>
    <xsl:apply-templates select="Class">
      <xsl:with-param name="ind" select="''"/>
    </xsl:apply-templates>
  </xsl:template>

  <!-- ==================== classes and interfaces ==================== -->

  <xsl:template match="Class">
    <xsl:param name="ind"/>
    <xsl:variable name="in" select="concat($ind, $tab)"/>
    <xsl:variable name="itf" select="@interface = 'yes'"/>
    <xsl:value-of select="$ind"/>
    <xsl:apply-templates select="ClsSign/Visibility"/>
    <xsl:apply-templates select="ClsSign/Qualifiers"/>
    <xsl:choose>
      <xsl:when test="$itf">
        <xsl:value-of select="concat('interface ', Ident/@name)"/>
        <xsl:call-template name="names">
          <xsl:with-param name="head" select="' extends '"/>
          <xsl:with-param name="list" select="ClsLinks/Implements/Parent"/>
        </xsl:call-template>
      </xsl:when>
      <xsl:otherwise>
        <xsl:value-of select="concat('class ', Ident/@name)"/>
        <xsl:call-template name="names">
          <xsl:with-param name="head" select="' extends '"/>
          <xsl:with-param name="list" select="ClsLinks/Inherit/Parent"/>
        </xsl:call-template>
        <xsl:call-template name="names">
          <xsl:with-param name="head" select="' implements '"/>
          <xsl:with-param name="list" select="ClsLinks/Implements/Parent"/>
        </xsl:call-template>
      </xsl:otherwise>
    </xsl:choose>
    <xsl:value-of select="concat(' {', $nl)"/>

    <!-- members in source order -->
    <xsl:for-each select="Features/Variable | Features/InstInit | Features/StaticInit
                          | Features/Method | Class">
      <xsl:sort select="concat(@start, VarSign/@line)" data-type="number"/>
      <xsl:value-of select="$nl"/>
      <xsl:apply-templates select=".">
        <xsl:with-param name="ind" select="$in"/>
      </xsl:apply-templates>
    </xsl:for-each>

    <xsl:if test="not($itf)">
      <xsl:if test="ClsSign/Invariant//Assertion">
        <xsl:call-template name="invariant-method">
          <xsl:with-param name="ind" select="$in"/>
        </xsl:call-template>
      </xsl:if>
      <xsl:apply-templates select="Test">
        <xsl:with-param name="ind" select="$in"/>
      </xsl:apply-templates>
    </xsl:if>
    <xsl:value-of select="concat($ind, '}', $nl)"/>
  </xsl:template>

  <!-- the invariant of a class: its own assertions and the inherited ones -->
  <xsl:template name="invariant-method">
    <xsl:param name="ind"/>
    <xsl:variable name="in" select="concat($ind, $tab)"/>
    <xsl:value-of select="concat($nl, $ind, 'private transient boolean jst_inv_busy;', $nl)"/>
    <xsl:value-of select="concat($nl, $ind, 'private void jst_invariant(String jst_where) {', $nl)"/>
    <xsl:value-of select="concat($in, 'if (jst_inv_busy) return;', $nl)"/>
    <xsl:value-of select="concat($in, 'jst_inv_busy = true;', $nl)"/>
    <xsl:value-of select="concat($in, 'try {', $nl)"/>
    <xsl:apply-templates select="ClsSign/Invariant/Invar">
      <xsl:with-param name="ind" select="concat($in, $tab)"/>
    </xsl:apply-templates>
    <xsl:value-of select="concat($in, '} finally {', $nl)"/>
    <xsl:value-of select="concat($in, $tab, 'jst_inv_busy = false;', $nl)"/>
    <xsl:value-of select="concat($in, '}', $nl)"/>
    <xsl:value-of select="concat($ind, '}', $nl)"/>
    <!-- called by the subclasses' copies: the invariant is checked here, where its private members are visible -->
    <xsl:value-of select="concat($nl, $ind, 'protected void jst_inherited_invariant(String jst_where) {', $nl)"/>
    <xsl:value-of select="concat($in, 'jst_invariant(jst_where);', $nl, $ind, '}', $nl)"/>
  </xsl:template>

  <!-- the invariant inherited from the superclass is checked by the superclass's copy -->
  <xsl:template match="Invar/InheritedInvar[@class = normalize-space(ancestor::Class[1]/ClsLinks/Inherit/Parent)]">
    <xsl:param name="ind"/>
    <xsl:if test=".//Assertion">
      <xsl:value-of select="concat($ind, 'super.jst_inherited_invariant(jst_where);', $nl)"/>
    </xsl:if>
  </xsl:template>

  <!-- the checks of an invariant: its assertions in line order, then the inherited ones -->
  <xsl:template match="Invar | InheritedInvar">
    <xsl:param name="ind"/>
    <xsl:for-each select="Assertion">
      <xsl:sort select="@line" data-type="number"/>
      <xsl:call-template name="check">
        <xsl:with-param name="ind" select="$ind"/>
        <xsl:with-param name="kind" select="'invariant'"/>
        <xsl:with-param name="where" select="' + &quot;, &quot; + jst_where'"/>
      </xsl:call-template>
    </xsl:for-each>
    <xsl:apply-templates select="InheritedInvar">
      <xsl:with-param name="ind" select="$ind"/>
    </xsl:apply-templates>
  </xsl:template>

  <!-- ==================== fields and initializers ==================== -->

  <xsl:template match="Variable">
    <xsl:param name="ind"/>
    <xsl:value-of select="$ind"/>
    <xsl:apply-templates select="VarSign/Visibility"/>
    <xsl:apply-templates select="VarSign/Qualifiers"/>
    <xsl:value-of select="concat(VarSign/Type/@value, ' ', Ident/@name)"/>
    <xsl:if test="VarSign/Value/Code">
      <xsl:value-of select="concat(' = ', VarSign/Value/Code)"/>
    </xsl:if>
    <xsl:value-of select="concat(';', $nl)"/>
  </xsl:template>

  <xsl:template match="InstInit | StaticInit">
    <xsl:param name="ind"/>
    <xsl:value-of select="$ind"/>
    <xsl:if test="self::StaticInit">static </xsl:if>
    <xsl:value-of select="concat('{', $nl)"/>
    <xsl:call-template name="code">
      <xsl:with-param name="ind" select="concat($ind, $tab)"/>
      <xsl:with-param name="code" select="BlocCode/Code"/>
    </xsl:call-template>
    <xsl:value-of select="concat($ind, '}', $nl)"/>
  </xsl:template>

  <!-- ==================== constructors and methods ==================== -->

  <xsl:template match="Method">
    <xsl:param name="ind"/>
    <xsl:variable name="in" select="concat($ind, $tab)"/>
    <xsl:variable name="cls" select="ancestor::Class[1]"/>
    <xsl:variable name="ctor" select="../@category = 'constructor'"/>
    <xsl:variable name="name" select="Ident/@name"/>
    <xsl:variable name="contracts" select="not($cls/@interface = 'yes')"/>
    <xsl:variable name="inv" select="$contracts and boolean($cls/ClsSign/Invariant//Assertion)
                                     and ($ctor or (MethSign/Visibility/@visibility = 'public'
                                                    and not(MethSign/Qualifiers/Static)))"/>
    <xsl:variable name="post" select="$contracts and boolean(MethSign/Postcondition/Assertion)"/>
    <xsl:variable name="void" select="MethSign/Type/@value = 'void'"/>

    <!-- the original signature -->
    <xsl:value-of select="$ind"/>
    <xsl:apply-templates select="MethSign/Visibility"/>
    <xsl:apply-templates select="MethSign/Qualifiers"/>
    <xsl:if test="not($ctor)">
      <xsl:value-of select="concat(MethSign/Type/@value, ' ')"/>
    </xsl:if>
    <xsl:value-of select="$name"/>
    <xsl:call-template name="params-throws"/>
    <xsl:choose>
      <xsl:when test="not(Body)">
        <xsl:value-of select="concat(';', $nl)"/>
      </xsl:when>

      <xsl:when test="$ctor">
        <xsl:value-of select="concat(' {', $nl)"/>
        <xsl:if test="normalize-space(CtorCall/Code) != ''">
          <xsl:value-of select="concat($in, normalize-space(CtorCall/Code))"/>
          <xsl:if test="substring(normalize-space(CtorCall/Code), string-length(normalize-space(CtorCall/Code))) != ';'">;</xsl:if>
          <xsl:value-of select="$nl"/>
        </xsl:if>
        <xsl:if test="$contracts">
          <xsl:apply-templates select="MethSign/Precondition/Assertion" mode="check">
            <xsl:with-param name="ind" select="$in"/>
            <xsl:with-param name="kind" select="'precondition'"/>
          </xsl:apply-templates>
        </xsl:if>
        <xsl:choose>
          <xsl:when test="$inv">
            <!-- the invariant is checked when the constructor ends normally, by the constructor
                 of the object's own class (a subclass is not built yet when its superclass
                 constructor ends; its own check covers the inherited invariants) -->
            <xsl:value-of select="concat($in, 'boolean jst_failed = false;', $nl)"/>
            <xsl:value-of select="concat($in, 'try {', $nl)"/>
            <xsl:call-template name="code">
              <xsl:with-param name="ind" select="concat($in, $tab)"/>
              <xsl:with-param name="code" select="Body/Code"/>
            </xsl:call-template>
            <xsl:value-of select="concat($in, '} catch (Throwable jst_e) {', $nl)"/>
            <xsl:value-of select="concat($in, $tab, 'jst_failed = true;', $nl)"/>
            <xsl:value-of select="concat($in, $tab, 'throw jst_e;', $nl)"/>
            <xsl:value-of select="concat($in, '} finally {', $nl)"/>
            <xsl:value-of select="concat($in, $tab, 'if (!jst_failed &amp;&amp; getClass() == ')"/>
            <xsl:for-each select="$cls/ancestor-or-self::Class">
              <xsl:value-of select="concat(Ident/@name, '.')"/>
            </xsl:for-each>
            <xsl:value-of select="concat('class)', $nl)"/>
            <xsl:value-of select="concat($in, $tab, $tab, 'jst_invariant(&quot;at the end of constructor ', $name, '&quot;);', $nl)"/>
            <xsl:value-of select="concat($in, '}', $nl)"/>
          </xsl:when>
          <xsl:otherwise>
            <xsl:call-template name="code">
              <xsl:with-param name="ind" select="$in"/>
              <xsl:with-param name="code" select="Body/Code"/>
            </xsl:call-template>
          </xsl:otherwise>
        </xsl:choose>
        <xsl:value-of select="concat($ind, '}', $nl)"/>
      </xsl:when>

      <xsl:when test="$post or $inv">
        <!-- a wrapper checking the contracts around a private method holding the body -->
        <xsl:value-of select="concat(' {', $nl)"/>
        <xsl:apply-templates select="MethSign/Precondition/Assertion" mode="check">
          <xsl:with-param name="ind" select="$in"/>
          <xsl:with-param name="kind" select="'precondition'"/>
        </xsl:apply-templates>
        <xsl:if test="$inv">
          <xsl:value-of select="concat($in, 'jst_invariant(&quot;on entry of ', $name, '&quot;);', $nl)"/>
        </xsl:if>
        <xsl:value-of select="$in"/>
        <xsl:if test="not($void)">
          <xsl:value-of select="concat(MethSign/Type/@value, ' result = ')"/>
        </xsl:if>
        <xsl:value-of select="concat('jst_body_', $name, '(')"/>
        <xsl:for-each select="MethSign/Params/Param">
          <xsl:if test="position() > 1">, </xsl:if>
          <xsl:value-of select="@name"/>
        </xsl:for-each>
        <xsl:value-of select="concat(');', $nl)"/>
        <xsl:apply-templates select="MethSign/Postcondition/Assertion" mode="check">
          <xsl:with-param name="ind" select="$in"/>
          <xsl:with-param name="kind" select="'postcondition'"/>
        </xsl:apply-templates>
        <xsl:if test="$inv">
          <xsl:value-of select="concat($in, 'jst_invariant(&quot;on exit of ', $name, '&quot;);', $nl)"/>
        </xsl:if>
        <xsl:if test="not($void)">
          <xsl:value-of select="concat($in, 'return result;', $nl)"/>
        </xsl:if>
        <xsl:value-of select="concat($ind, '}', $nl, $nl)"/>
        <!-- the original body -->
        <xsl:value-of select="concat($ind, 'private ')"/>
        <xsl:if test="MethSign/Qualifiers/Static">static </xsl:if>
        <xsl:if test="MethSign/Qualifiers/Strictfp">strictfp </xsl:if>
        <xsl:value-of select="concat(MethSign/Type/@value, ' jst_body_', $name)"/>
        <xsl:call-template name="params-throws"/>
        <xsl:value-of select="concat(' {', $nl)"/>
        <xsl:call-template name="code">
          <xsl:with-param name="ind" select="$in"/>
          <xsl:with-param name="code" select="Body/Code"/>
        </xsl:call-template>
        <xsl:value-of select="concat($ind, '}', $nl)"/>
      </xsl:when>

      <xsl:otherwise>
        <xsl:value-of select="concat(' {', $nl)"/>
        <xsl:if test="$contracts">
          <xsl:apply-templates select="MethSign/Precondition/Assertion" mode="check">
            <xsl:with-param name="ind" select="$in"/>
            <xsl:with-param name="kind" select="'precondition'"/>
          </xsl:apply-templates>
        </xsl:if>
        <xsl:call-template name="code">
          <xsl:with-param name="ind" select="$in"/>
          <xsl:with-param name="code" select="Body/Code"/>
        </xsl:call-template>
        <xsl:value-of select="concat($ind, '}', $nl)"/>
      </xsl:otherwise>
    </xsl:choose>
  </xsl:template>

  <!-- (params) throws ..., for the context Method -->
  <xsl:template name="params-throws">
    <xsl:text>(</xsl:text>
    <xsl:for-each select="MethSign/Params/Param">
      <xsl:if test="position() > 1">, </xsl:if>
      <xsl:value-of select="concat(@type, ' ', @name)"/>
    </xsl:for-each>
    <xsl:text>)</xsl:text>
    <xsl:for-each select="MethSign/Throws/Exception">
      <xsl:choose>
        <xsl:when test="position() = 1"> throws </xsl:when>
        <xsl:otherwise>, </xsl:otherwise>
      </xsl:choose>
      <xsl:value-of select="@type"/>
    </xsl:for-each>
  </xsl:template>

  <!-- ==================== tests ==================== -->

  <xsl:template match="Test">
    <xsl:param name="ind"/>
    <xsl:variable name="in" select="concat($ind, $tab)"/>
    <xsl:variable name="test" select="."/>
    <xsl:variable name="type" select="../Ident/@name"/>

    <xsl:for-each select="TestUnit">
      <xsl:value-of select="concat($nl, $ind, 'public void tunit_', Ident/@name, '() throws Throwable {', $nl)"/>
      <xsl:call-template name="code">
        <xsl:with-param name="ind" select="$in"/>
        <xsl:with-param name="code" select="Code"/>
      </xsl:call-template>
      <xsl:value-of select="concat($ind, '}', $nl)"/>
    </xsl:for-each>

    <xsl:for-each select="TestCase">
      <xsl:variable name="case" select="Ident/@name"/>
      <xsl:for-each select="Preambule | Postambule">
        <xsl:value-of select="concat($nl, $ind, 'private void jst_', local-name(), '_', $case, '() throws Throwable {', $nl)"/>
        <xsl:call-template name="code">
          <xsl:with-param name="ind" select="$in"/>
          <xsl:with-param name="code" select="Code"/>
        </xsl:call-template>
        <xsl:value-of select="concat($ind, '}', $nl)"/>
      </xsl:for-each>

      <xsl:value-of select="concat($nl, $ind, 'public static void tcase_', $case, '() throws Throwable {', $nl)"/>
      <xsl:value-of select="concat($in, $type, ' jst_obj = (', $type, ') (')"/>
      <xsl:choose>
        <xsl:when test="TestCreate/Code">
          <xsl:value-of select="normalize-space(TestCreate/Code)"/>
        </xsl:when>
        <xsl:when test="normalize-space($test/TestCreate/Code) != ''">
          <xsl:value-of select="normalize-space($test/TestCreate/Code)"/>
        </xsl:when>
        <xsl:otherwise>
          <xsl:value-of select="concat('new ', $type, '()')"/>
        </xsl:otherwise>
      </xsl:choose>
      <xsl:value-of select="concat(');', $nl)"/>
      <xsl:if test="Preambule">
        <xsl:value-of select="concat($in, 'jst_obj.jst_Preambule_', $case, '();', $nl)"/>
      </xsl:if>
      <xsl:for-each select="List/TUnitRef">
        <xsl:variable name="unit" select="$test/TestUnit[@id = concat('test.', current()/@item)]"/>
        <xsl:variable name="method">
          <xsl:text>jst_obj.tunit_</xsl:text>
          <xsl:call-template name="after-last-dot">
            <xsl:with-param name="s" select="@item"/>
          </xsl:call-template>
          <xsl:text>();</xsl:text>
        </xsl:variable>
        <xsl:variable name="what">
          <xsl:call-template name="esc">
            <xsl:with-param name="s" select="concat('test case ', $case, ': unit ', @item)"/>
          </xsl:call-template>
        </xsl:variable>
        <xsl:choose>
          <xsl:when test="$unit/@forecast = 'fail'">
            <xsl:value-of select="concat($in, '{', $nl)"/>
            <xsl:value-of select="concat($in, $tab, 'boolean jst_passed = false;', $nl)"/>
            <xsl:value-of select="concat($in, $tab, 'try {', $nl)"/>
            <xsl:value-of select="concat($in, $tab, $tab, $method, $nl)"/>
            <xsl:value-of select="concat($in, $tab, $tab, 'jst_passed = true;', $nl)"/>
            <xsl:value-of select="concat($in, $tab, '} catch (Throwable jst_t) {', $nl)"/>
            <xsl:value-of select="concat($in, $tab, '}', $nl)"/>
            <xsl:value-of select="concat($in, $tab, 'if (jst_passed) throw new java.lang.AssertionError(&quot;', $what, ' was forecast to fail but passed&quot;);', $nl)"/>
            <xsl:value-of select="concat($in, '}', $nl)"/>
          </xsl:when>
          <xsl:otherwise>
            <xsl:value-of select="concat($in, 'try {', $nl)"/>
            <xsl:value-of select="concat($in, $tab, $method, $nl)"/>
            <xsl:value-of select="concat($in, '} catch (Throwable jst_t) {', $nl)"/>
            <xsl:value-of select="concat($in, $tab, 'throw new java.lang.AssertionError(&quot;', $what, ' was forecast to pass but failed: &quot; + jst_t).initCause(jst_t);', $nl)"/>
            <xsl:value-of select="concat($in, '}', $nl)"/>
          </xsl:otherwise>
        </xsl:choose>
      </xsl:for-each>
      <xsl:if test="Postambule">
        <xsl:value-of select="concat($in, 'jst_obj.jst_Postambule_', $case, '();', $nl)"/>
      </xsl:if>
      <xsl:value-of select="concat($ind, '}', $nl)"/>
    </xsl:for-each>

    <xsl:for-each select="TestSuite">
      <xsl:value-of select="concat($nl, $ind, 'public static void tsuite_', Ident/@name, '() throws Throwable {', $nl)"/>
      <xsl:for-each select="List/TCaseRef">
        <xsl:value-of select="concat($in, 'tcase_')"/>
        <xsl:call-template name="after-last-dot">
          <xsl:with-param name="s" select="@item"/>
        </xsl:call-template>
        <xsl:value-of select="concat('();', $nl)"/>
      </xsl:for-each>
      <xsl:value-of select="concat($ind, '}', $nl)"/>
    </xsl:for-each>
  </xsl:template>

  <!-- ==================== helpers ==================== -->

  <!-- one check: if (!(expr)) throw new java.lang.AssertionError("kind id failed in C at line L") -->
  <xsl:template match="Assertion" mode="check">
    <xsl:param name="ind"/>
    <xsl:param name="kind"/>
    <xsl:call-template name="check">
      <xsl:with-param name="ind" select="$ind"/>
      <xsl:with-param name="kind" select="$kind"/>
    </xsl:call-template>
  </xsl:template>

  <xsl:template name="check">
    <xsl:param name="ind"/>
    <xsl:param name="kind"/>
    <xsl:param name="where" select="''"/>
    <xsl:variable name="cls">
      <xsl:choose>
        <xsl:when test="ancestor::InheritedInvar">
          <xsl:value-of select="ancestor::InheritedInvar[1]/@class"/>
        </xsl:when>
        <xsl:otherwise>
          <xsl:for-each select="ancestor::Class[1]">
            <xsl:call-template name="full-name"/>
          </xsl:for-each>
        </xsl:otherwise>
      </xsl:choose>
    </xsl:variable>
    <xsl:variable name="msg">
      <xsl:call-template name="esc">
        <xsl:with-param name="s">
          <xsl:value-of select="$kind"/>
          <xsl:if test="normalize-space(@assid) != ''">
            <xsl:value-of select="concat(' ', normalize-space(@assid))"/>
          </xsl:if>
          <xsl:value-of select="concat(' failed in ', $cls, ' at line ', @line)"/>
        </xsl:with-param>
      </xsl:call-template>
    </xsl:variable>
    <xsl:value-of select="concat($ind, 'if (!(', normalize-space(Code), '))', $nl)"/>
    <xsl:value-of select="concat($ind, $tab, 'throw new java.lang.AssertionError(&quot;', $msg, '&quot;', $where, ');', $nl)"/>
  </xsl:template>

  <!-- package.Outer.Inner of the context Class -->
  <xsl:template name="full-name">
    <xsl:if test="string(/o2cm/ClsPackage/@name) != ''">
      <xsl:value-of select="concat(/o2cm/ClsPackage/@name, '.')"/>
    </xsl:if>
    <xsl:for-each select="ancestor-or-self::Class">
      <xsl:if test="position() > 1">.</xsl:if>
      <xsl:value-of select="Ident/@name"/>
    </xsl:for-each>
  </xsl:template>

  <!-- a code text, each of its lines indented, ending with a new line -->
  <xsl:template name="code">
    <xsl:param name="ind"/>
    <xsl:param name="code"/>
    <xsl:if test="normalize-space($code) != ''">
      <xsl:call-template name="lines">
        <xsl:with-param name="ind" select="$ind"/>
        <xsl:with-param name="s" select="string($code)"/>
      </xsl:call-template>
    </xsl:if>
  </xsl:template>

  <!-- the non-blank lines of s, each after ind -->
  <xsl:template name="lines">
    <xsl:param name="ind"/>
    <xsl:param name="s"/>
    <xsl:variable name="line">
      <xsl:choose>
        <xsl:when test="contains($s, $nl)"><xsl:value-of select="substring-before($s, $nl)"/></xsl:when>
        <xsl:otherwise><xsl:value-of select="$s"/></xsl:otherwise>
      </xsl:choose>
    </xsl:variable>
    <xsl:if test="normalize-space($line) != ''">
      <xsl:value-of select="concat($ind, $line, $nl)"/>
    </xsl:if>
    <xsl:if test="contains($s, $nl)">
      <xsl:call-template name="lines">
        <xsl:with-param name="ind" select="$ind"/>
        <xsl:with-param name="s" select="substring-after($s, $nl)"/>
      </xsl:call-template>
    </xsl:if>
  </xsl:template>

  <xsl:template match="Visibility">
    <xsl:choose>
      <xsl:when test="@visibility = 'public'">public </xsl:when>
      <xsl:when test="@visibility = 'protected' or @visibility = 'child'">protected </xsl:when>
      <xsl:when test="@visibility = 'private'">private </xsl:when>
    </xsl:choose>
  </xsl:template>

  <xsl:template match="Qualifiers">
    <xsl:for-each select="*">
      <xsl:value-of select="concat(translate(local-name(), 'ABFNSTV', 'abfnstv'), ' ')"/>
    </xsl:for-each>
  </xsl:template>

  <!-- head followed by the texts of list, separated by commas -->
  <xsl:template name="names">
    <xsl:param name="head"/>
    <xsl:param name="list"/>
    <xsl:for-each select="$list">
      <xsl:choose>
        <xsl:when test="position() = 1"><xsl:value-of select="$head"/></xsl:when>
        <xsl:otherwise>, </xsl:otherwise>
      </xsl:choose>
      <xsl:value-of select="normalize-space(.)"/>
    </xsl:for-each>
  </xsl:template>

  <xsl:template name="after-last-dot">
    <xsl:param name="s"/>
    <xsl:choose>
      <xsl:when test="contains($s, '.')">
        <xsl:call-template name="after-last-dot">
          <xsl:with-param name="s" select="substring-after($s, '.')"/>
        </xsl:call-template>
      </xsl:when>
      <xsl:otherwise><xsl:value-of select="$s"/></xsl:otherwise>
    </xsl:choose>
  </xsl:template>

  <!-- s escaped for a Java string literal -->
  <xsl:template name="esc">
    <xsl:param name="s"/>
    <xsl:variable name="c" select="substring(translate($s, translate($s, '\&quot;', ''), ''), 1, 1)"/>
    <xsl:choose>
      <xsl:when test="$c = ''"><xsl:value-of select="$s"/></xsl:when>
      <xsl:otherwise>
        <xsl:value-of select="concat(substring-before($s, $c), '\', $c)"/>
        <xsl:call-template name="esc">
          <xsl:with-param name="s" select="substring-after($s, $c)"/>
        </xsl:call-template>
      </xsl:otherwise>
    </xsl:choose>
  </xsl:template>
</xsl:stylesheet>
