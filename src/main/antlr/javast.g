// javast.g: the class grammar of javacst, Java 1.4 plus contracts. JavastRecognizer builds the
// tree read by JstASTtoDOM; JavastLexer reads the code and hands /** comments to JavadocLexer
// (javadoc.g), which hands contract lines to ContractLexer (contract.g).
header {
package org.ralravel.javacst.parse.engine;

import org.ralravel.javacst.parse.JavastAST;
import org.ralravel.javacst.parse.JstSelector;
}

class JavastRecognizer extends Parser;
options {
    k = 2;
    exportVocab = Javast;
    buildAST = true;
}

tokens {
    COMPILATION_UNIT; PACKAGE_DEF; IMPORT; CLASS_DEF; INTERFACE_DEF; MODIFIERS;
    EXTENDS_CLAUSE; IMPLEMENTS_CLAUSE; OBJBLOCK; VARIABLE_DEF; METHOD_DEF; CTOR_DEF;
    PARAMETERS; PARAMETER_DEF; STATIC_INIT; INSTANCE_INIT; TYPE; ARRAY_DECLARATOR;
    CONTRACTS; REQUIRE; ENSURE; INVARIANT; EXPR; SL_COMMENT;
    SLIST; ELIST; CTOR_CALL; SUPER_CTOR_CALL; LABELED_STAT; EMPTY_STAT; CASE_GROUP;
    FOR_INIT; FOR_CONDITION; FOR_ITERATOR; METHOD_CALL; INDEX_OP; TYPECAST;
    UNARY_MINUS; UNARY_PLUS; POST_INC; POST_DEC; ARRAY_DIM; ARRAY_INIT;
}

{
    /** A node of an imaginary type: its text is its token name. */
    private AST node(int type) {
        return astFactory.create(type, getTokenName(type));
    }

    /** Gives a node made from a real token an imaginary type; it keeps its line. */
    private void rename(AST n, int type) {
        n.setType(type);
        n.setText(getTokenName(type));
    }

    /** TYPE(t) with dims ARRAY_DECLARATOR levels around t. */
    private AST typeNode(AST t, int dims) {
        for (int i = 0; i < dims; i++)
            t = astFactory.make(new AST[] { node(ARRAY_DECLARATOR), t });
        return astFactory.make(new AST[] { node(TYPE), t });
    }

    /** A copy of a modifiers or type tree, for the second and later declarators. */
    private AST copy(AST t) {
        AST c = astFactory.dupTree(t);
        if (c != null)
            copyLines(t, c);
        return c;
    }

    private void copyLines(AST from, AST to) {
        if (from instanceof JavastAST && to instanceof JavastAST)
            ((JavastAST) to).setLine(((JavastAST) from).getLine());
        AST f = from.getFirstChild();
        AST t = to.getFirstChild();
        for (; f != null && t != null; f = f.getNextSibling(), t = t.getNextSibling())
            copyLines(f, t);
    }

    /** Parses the whole unit under the COMPILATION_UNIT root. */
    private AST parseUnit() {
        try {
            unitContent();
            return astFactory.make(new AST[] { node(COMPILATION_UNIT), returnAST });
        } catch (Exception ex) {
            inputState.guessing = 0;
            reportError(ex.toString());
            return node(COMPILATION_UNIT);
        }
    }

    /** Turns a leading this(...) / super(...) / q.super(...) of a constructor body into a
        CTOR_CALL / SUPER_CTOR_CALL node (qualifier first, then the ELIST). */
    private void markCtorCall(AST body) {
        AST stat = (body == null) ? null : body.getFirstChild();
        if (stat == null || stat.getType() != EXPR) return;
        AST call = stat.getFirstChild();
        if (call == null || call.getType() != METHOD_CALL) return;
        AST callee = call.getFirstChild();
        AST args = callee.getNextSibling();
        AST qualifier = null;
        int type;
        if (callee.getType() == LITERAL_this)
            type = CTOR_CALL;
        else if (callee.getType() == LITERAL_super)
            type = SUPER_CTOR_CALL;
        else if (callee.getType() == DOT && callee.getFirstChild().getNextSibling().getType() == LITERAL_super) {
            type = SUPER_CTOR_CALL;
            qualifier = callee.getFirstChild();
        } else
            return;
        rename(call, type);
        if (qualifier != null) {
            qualifier.setNextSibling(args);
            call.setFirstChild(qualifier);
        } else
            call.setFirstChild(args);
        call.setNextSibling(stat.getNextSibling());
        body.setFirstChild(call);
    }
}

// The root. Syntax errors are reported and recovered in the rules; any other exception (a
// lexer error, even inside a syntactic predicate) is reported in parseUnit, so none leaves here.
compilationUnit!
    options { defaultErrorHandler = false; }
    :   { #compilationUnit = parseUnit(); }
    ;

unitContent
    :   // javac checks that the package comes first
        (   options { generateAmbigWarnings = false; }
        :   ((contract)* "package") => packageDefinition
        |   ((contract)* "import") => importDefinition
        )*
        (   options { generateAmbigWarnings = false; }
        :   ((contract)+ EOF) => ( options { greedy = true; } : contract! )+
        |   typeDefinition
        )*
        EOF!
    ;

// contracts before package and import are dropped
packageDefinition
    :   (contract!)* p:"package"^ { rename(#p, PACKAGE_DEF); } identifier SEMI!
    ;

importDefinition
    :   (contract!)* i:"import"^ { rename(#i, IMPORT); } importName SEMI!
    ;

importName
    :   IDENT ( DOT^ IDENT )* ( DOT^ STAR )?
    ;

typeDefinition!
    :   c:contracts m:modifiers
        (   cd:classDefinition[#m, #c] { #typeDefinition = #cd; }
        |   id:interfaceDefinition[#m, #c] { #typeDefinition = #id; }
        )
    |   SEMI
    ;

// ---------------------------------------------------------------- contracts

contracts
    :   ( contract )*
        { #contracts = #(node(CONTRACTS), #contracts); }
    ;

// REQUIRE / ENSURE / INVARIANT (with the line of the tag): EXPR, SL_COMMENT (the id)
contract
    :   ( REQUIRE^ | ENSURE^ | INVARIANT^ ) contractExpression SL_COMMENT
    ;

contractExpression
    :   expression
        { #contractExpression = #(node(EXPR), #contractExpression); }
    ;

// ---------------------------------------------------------------- declarations

modifiers
    :   ( modifier )*
        { #modifiers = #(node(MODIFIERS), #modifiers); }
    ;

modifier
    :   "public" | "private" | "protected" | "static" | "final" | "abstract"
    |   "synchronized" | "native" | "transient" | "volatile" | "strictfp"
    ;

// modifiers of local variables, local classes and parameters
localModifiers
    :   ( "final" | "abstract" | "strictfp" )*
        { #localModifiers = #(node(MODIFIERS), #localModifiers); }
    ;

classDefinition![AST mods, AST cons]
    :   "class" id:IDENT e:superClassClause i:implementsClause b:classBlock
        { #classDefinition = #(node(CLASS_DEF), mods, #id, #e, #i, #b, cons); }
    ;

superClassClause
    :   ( "extends"! identifier )?
        { #superClassClause = #(node(EXTENDS_CLAUSE), #superClassClause); }
    ;

implementsClause
    :   ( "implements"! identifier ( COMMA! identifier )* )?
        { #implementsClause = #(node(IMPLEMENTS_CLAUSE), #implementsClause); }
    ;

interfaceDefinition![AST mods, AST cons]
    :   "interface" id:IDENT e:interfaceExtends b:classBlock
        { #interfaceDefinition = #(node(INTERFACE_DEF), mods, #id, #e, #b, cons); }
    ;

interfaceExtends
    :   ( "extends"! identifier ( COMMA! identifier )* )?
        { #interfaceExtends = #(node(EXTENDS_CLAUSE), #interfaceExtends); }
    ;

// OBJBLOCK: LCURLY, members, RCURLY
classBlock
    :   LCURLY
        (   options { generateAmbigWarnings = false; }
        :   ((contract)+ RCURLY) => ( options { greedy = true; } : contract! )+
        |   member
        )*
        RCURLY
        { #classBlock = #(node(OBJBLOCK), #classBlock); }
    ;

// contracts before an initializer or a field are dropped
member!
    :   c:contracts
        (   "static" s:block { #member = #(node(STATIC_INIT), #s); }
        |   i:block { #member = #(node(INSTANCE_INIT), #i); }
        |   m:modifiers d:memberDeclaration[#m, #c] { #member = #d; }
        |   SEMI
        )
    ;

memberDeclaration![AST mods, AST cons]
    :   cd:classDefinition[mods, cons] { #memberDeclaration = #cd; }
    |   id:interfaceDefinition[mods, cons] { #memberDeclaration = #id; }
    |   ct:constructorDefinition[mods, cons] { #memberDeclaration = #ct; }
    |   t:typeSpec
        (   md:methodDefinition[mods, #t, cons] { #memberDeclaration = #md; }
        |   v:variableDeclarators[mods, #t] SEMI { #memberDeclaration = #v; }
        )
    ;

constructorDefinition![AST mods, AST cons]
    :   id:IDENT LPAREN p:parameters RPAREN t:throwsClause b:block
        {
            markCtorCall(#b);
            #constructorDefinition = #(node(CTOR_DEF), mods, #id, #p, #t, #b, cons);
        }
    ;

methodDefinition![AST mods, AST type, AST cons]
    {int d = 0;}
    :   id:IDENT LPAREN p:parameters RPAREN d=dims t:throwsClause ( b:block | SEMI )
        { #methodDefinition = #(node(METHOD_DEF), mods, typeNode(type, d), #id, #p, #t, #b, cons); }
    ;

// one VARIABLE_DEF per declarator, each with its own copy of the modifiers and the type
variableDeclarators![AST mods, AST type]
    :   v:variableDeclarator[mods, type] { #variableDeclarators = #v; }
        (   COMMA w:variableDeclarator[copy(mods), copy(type)]
            { #variableDeclarators = #(null, #variableDeclarators, #w); }
        )*
    ;

variableDeclarator![AST mods, AST type]
    {int d = 0;}
    :   id:IDENT d=dims i:variableInitializer
        { #variableDeclarator = #(node(VARIABLE_DEF), mods, typeNode(type, d), #id, #i); }
    ;

variableInitializer
    :   ( ASSIGN^ initializer )?
    ;

initializer
    :   expression
    |   arrayInitializer
    ;

arrayInitializer
    :   lc:LCURLY^ { rename(#lc, ARRAY_INIT); }
        (   initializer
            ( options { greedy = true; } : COMMA! initializer )*
            ( COMMA! )?
        )?
        RCURLY!
    ;

dims returns [int n = 0]
    :   ( LBRACK! RBRACK! { n++; } )*
    ;

parameters
    :   ( parameter ( COMMA! parameter )* )?
        { #parameters = #(node(PARAMETERS), #parameters); }
    ;

parameter!
    {int d = 0;}
    :   m:localModifiers t:typeSpec id:IDENT d=dims
        { #parameter = #(node(PARAMETER_DEF), #m, typeNode(#t, d), #id); }
    ;

throwsClause
    :   ( "throws"^ identifier ( COMMA! identifier )* )?
    ;

// ---------------------------------------------------------------- types and names

// a type without the TYPE node: IDENT, DOT tree or primitive, in ARRAY_DECLARATORs
typeSpec
    :   ( builtInType | identifier )
        ( lb:LBRACK^ { rename(#lb, ARRAY_DECLARATOR); } RBRACK! )*
    ;

classTypeSpec
    :   identifier
        ( lb:LBRACK^ { rename(#lb, ARRAY_DECLARATOR); } RBRACK! )*
    ;

typeTree
    :   typeSpec
        { #typeTree = #(node(TYPE), #typeTree); }
    ;

builtInType
    :   "void" | "boolean" | "byte" | "char" | "short" | "int" | "long" | "float" | "double"
    ;

identifier
    :   IDENT ( DOT^ IDENT )*
    ;

// ---------------------------------------------------------------- statements

block
    :   lc:LCURLY^ { rename(#lc, SLIST); } ( blockStatement )* RCURLY!
    ;

// a contract inside a body is dropped
blockStatement!
    :   (localModifiers "class") =>
        m:localModifiers c:classDefinition[#m, node(CONTRACTS)] { #blockStatement = #c; }
    |   (localModifiers typeSpec IDENT) =>
        n:localModifiers t:typeSpec v:variableDeclarators[#n, #t] SEMI { #blockStatement = #v; }
    |   s:statement { #blockStatement = #s; }
    |   contract
    ;

statement
    :   block
    |   "if"^ LPAREN! expression RPAREN! statement
        ( options { greedy = true; } : "else"! statement )?
    |   "while"^ LPAREN! expression RPAREN! statement
    |   "do"^ statement "while"! LPAREN! expression RPAREN! SEMI!
    |   "for"^ LPAREN! forInit SEMI! forCondition SEMI! forIterator RPAREN! statement
    |   "break"^ ( IDENT )? SEMI!
    |   "continue"^ ( IDENT )? SEMI!
    |   "return"^ ( expression )? SEMI!
    |   "throw"^ expression SEMI!
    |   "switch"^ LPAREN! expression RPAREN! LCURLY! ( caseGroup )* RCURLY!
    |   "try"^ block ( handler )* ( finallyClause )?
    |   "synchronized"^ LPAREN! expression RPAREN! block
    |   "assert"^ expression ( COLON! expression )? SEMI!
    |   IDENT c:COLON^ { rename(#c, LABELED_STAT); } statement
    |   s:SEMI { rename(#s, EMPTY_STAT); }
    |   expressionStatement
    ;

expressionStatement
    :   expression SEMI!
        { #expressionStatement = #(node(EXPR), #expressionStatement); }
    ;

// FOR_INIT: VARIABLE_DEF* or ELIST or nothing
forInit!
    :   (   (localModifiers typeSpec IDENT) =>
            m:localModifiers t:typeSpec v:variableDeclarators[#m, #t]
            { #forInit = #(node(FOR_INIT), #v); }
        |   e:expressionList { #forInit = #(node(FOR_INIT), #e); }
        |   { #forInit = node(FOR_INIT); }
        )
    ;

forCondition
    :   ( expression )?
        { #forCondition = #(node(FOR_CONDITION), #forCondition); }
    ;

forIterator
    :   argList
        { #forIterator = #(node(FOR_ITERATOR), #forIterator); }
    ;

// CASE_GROUP: LITERAL_case(expr) / LITERAL_default ..., SLIST
caseGroup
    :   ( options { greedy = true; } : caseLabel )+ caseBody
        { #caseGroup = #(node(CASE_GROUP), #caseGroup); }
    ;

caseLabel
    :   "case"^ expression COLON!
    |   "default" COLON!
    ;

caseBody
    :   ( blockStatement )*
        { #caseBody = #(node(SLIST), #caseBody); }
    ;

// LITERAL_catch: PARAMETER_DEF, SLIST
handler
    :   "catch"^ LPAREN! parameter RPAREN! block
    ;

finallyClause
    :   "finally"^ block
    ;

// ---------------------------------------------------------------- expressions

expressionList
    :   expression ( COMMA! expression )*
        { #expressionList = #(node(ELIST), #expressionList); }
    ;

argList
    :   ( expression ( COMMA! expression )* )?
        { #argList = #(node(ELIST), #argList); }
    ;

expression
    :   assignmentExpression
    ;

assignmentExpression
    :   conditionalExpression
        (   (   ASSIGN^ | PLUS_ASSIGN^ | MINUS_ASSIGN^ | STAR_ASSIGN^ | DIV_ASSIGN^ | MOD_ASSIGN^
            |   SR_ASSIGN^ | BSR_ASSIGN^ | SL_ASSIGN^ | BAND_ASSIGN^ | BXOR_ASSIGN^ | BOR_ASSIGN^
            )
            assignmentExpression
        )?
    ;

// QUESTION: condition, then value, else value
conditionalExpression
    :   logicalOrExpression ( QUESTION^ assignmentExpression COLON! conditionalExpression )?
    ;

logicalOrExpression
    :   logicalAndExpression ( LOR^ logicalAndExpression )*
    ;

logicalAndExpression
    :   inclusiveOrExpression ( LAND^ inclusiveOrExpression )*
    ;

inclusiveOrExpression
    :   exclusiveOrExpression ( BOR^ exclusiveOrExpression )*
    ;

exclusiveOrExpression
    :   andExpression ( BXOR^ andExpression )*
    ;

andExpression
    :   equalityExpression ( BAND^ equalityExpression )*
    ;

equalityExpression
    :   relationalExpression ( ( EQUAL^ | NOT_EQUAL^ ) relationalExpression )*
    ;

// LITERAL_instanceof: expression, TYPE
relationalExpression
    :   shiftExpression
        (   ( LT^ | GT^ | LE^ | GE^ ) shiftExpression
        |   "instanceof"^ typeTree
        )*
    ;

shiftExpression
    :   additiveExpression ( ( SL^ | SR^ | BSR^ ) additiveExpression )*
    ;

additiveExpression
    :   multiplicativeExpression ( ( PLUS^ | MINUS^ ) multiplicativeExpression )*
    ;

multiplicativeExpression
    :   unaryExpression ( ( STAR^ | DIV^ | MOD^ ) unaryExpression )*
    ;

unaryExpression
    :   INC^ unaryExpression
    |   DEC^ unaryExpression
    |   m:MINUS^ { rename(#m, UNARY_MINUS); } unaryExpression
    |   p:PLUS^ { rename(#p, UNARY_PLUS); } unaryExpression
    |   unaryExpressionNotPlusMinus
    ;

// TYPECAST: TYPE, expression
unaryExpressionNotPlusMinus
    :   BNOT^ unaryExpression
    |   LNOT^ unaryExpression
    |   (LPAREN builtInType (LBRACK RBRACK)* RPAREN) =>
        a:LPAREN^ { rename(#a, TYPECAST); } typeTree RPAREN! unaryExpression
    |   (LPAREN classTypeSpec RPAREN castOperandStart) =>
        b:LPAREN^ { rename(#b, TYPECAST); } classTypeTree RPAREN! unaryExpressionNotPlusMinus
    |   postfixExpression
    ;

classTypeTree
    :   classTypeSpec
        { #classTypeTree = #(node(TYPE), #classTypeTree); }
    ;

// what may follow a cast to a class type
castOperandStart
    :   BNOT | LNOT | LPAREN | IDENT | constant | "this" | "super" | "new"
    |   "true" | "false" | "null" | builtInType
    ;

// DOT: object, member; METHOD_CALL: callee, ELIST; INDEX_OP: array, index
postfixExpression
    :   primaryExpression
        (   DOT^ ( IDENT | "this" | "class" | "super" | newExpression )
        |   ( a:LBRACK^ { rename(#a, ARRAY_DECLARATOR); } RBRACK! )+ DOT^ "class"
        |   i:LBRACK^ { rename(#i, INDEX_OP); } expression RBRACK!
        |   c:LPAREN^ { rename(#c, METHOD_CALL); } argList RPAREN!
        )*
        (   pi:INC^ { rename(#pi, POST_INC); }
        |   pd:DEC^ { rename(#pd, POST_DEC); }
        )?
    ;

primaryExpression
    :   IDENT
    |   constant
    |   "true" | "false" | "null" | "this" | "super"
    |   newExpression
    |   LPAREN! assignmentExpression RPAREN!
    |   builtInType ( a:LBRACK^ { rename(#a, ARRAY_DECLARATOR); } RBRACK! )* DOT^ "class"
    ;

// LITERAL_new: type, then ELIST and OBJBLOCK? (object) or ARRAY_DIM+ and ARRAY_INIT? (array)
newExpression
    :   "new"^ ( builtInType | identifier )
        (   LPAREN! argList RPAREN! ( classBlock )?
        |   ( options { greedy = true; } : arrayDim )+ ( arrayInitializer )?
        )
    ;

// ARRAY_DIM: the size expression, if any
arrayDim
    :   lb:LBRACK^ { rename(#lb, ARRAY_DIM); } ( expression )? RBRACK!
    ;

constant
    :   NUM_INT | NUM_FLOAT | CHAR_LITERAL | STRING_LITERAL
    ;


// ================================================================ the main lexer

class JavastLexer extends Lexer;
options {
    k = 4;
    exportVocab = Javast;
    testLiterals = false;
    charVocabulary = '\u0003'..'\uFFFE';
}

{
    /** Lets JavadocLexer read the /** comment just opened. */
    private void enterJavadoc() throws antlr.TokenStreamRetryException {
        JstSelector.push(JstSelector.JAVADOC_CLASS);
        throw new antlr.TokenStreamRetryException();
    }
}

WS
    :   (   ' ' | '\t' | '\f'
        |   ( options { generateAmbigWarnings = false; } : "\r\n" | '\r' | '\n' ) { newline(); }
        )+
        { $setType(Token.SKIP); }
    ;

LINE_COMMENT
    :   "//" ( ~('\n' | '\r') )*
        { $setType(Token.SKIP); }
    ;

// /** (not /**/) opens a javadoc comment: JavadocLexer reads it
BLOCK_COMMENT
    :   "/*"
        {
            if (LA(1) == '*' && LA(2) != '/') {
                match('*');
                enterJavadoc();
            }
        }
        (   options { greedy = false; generateAmbigWarnings = false; }
        :   "\r\n" { newline(); }
        |   '\r' { newline(); }
        |   '\n' { newline(); }
        |   ~('\n' | '\r')
        )*
        "*/"
        { $setType(Token.SKIP); }
    ;

IDENT
    options { testLiterals = true; }
    :   ( 'a'..'z' | 'A'..'Z' | '_' | '$' | '\u0080'..'\uFFFE' )
        ( 'a'..'z' | 'A'..'Z' | '_' | '$' | '0'..'9' | '\u0080'..'\uFFFE' )*
    ;

// also DOT and NUM_FLOAT
NUM_INT
    :   '.' { $setType(DOT); }
        ( ('0'..'9')+ ( EXPONENT )? ( FLOAT_SUFFIX )? { $setType(NUM_FLOAT); } )?
    |   ('0' ('x' | 'X')) => '0' ('x' | 'X') ( HEX_DIGIT )+ ( LONG_SUFFIX )?
    |   ('0'..'9')+
        (   LONG_SUFFIX
        |   '.' ('0'..'9')* ( EXPONENT )? ( FLOAT_SUFFIX )? { $setType(NUM_FLOAT); }
        |   EXPONENT ( FLOAT_SUFFIX )? { $setType(NUM_FLOAT); }
        |   FLOAT_SUFFIX { $setType(NUM_FLOAT); }
        )?
    ;

protected EXPONENT : ('e' | 'E') ( '+' | '-' )? ('0'..'9')+ ;
protected FLOAT_SUFFIX : 'f' | 'F' | 'd' | 'D' ;
protected LONG_SUFFIX : 'l' | 'L' ;
protected HEX_DIGIT : '0'..'9' | 'a'..'f' | 'A'..'F' ;

CHAR_LITERAL : '\'' ( ESC | ~('\'' | '\\' | '\n' | '\r') ) '\'' ;
STRING_LITERAL : '"' ( ESC | ~('"' | '\\' | '\n' | '\r') )* '"' ;
protected ESC
    :   '\\'
        (   ('u')+ HEX_DIGIT HEX_DIGIT HEX_DIGIT HEX_DIGIT
        |   '0'..'7' ( options { greedy = true; } : '0'..'7' ( options { greedy = true; } : '0'..'7' )? )?
        |   ~('u' | '0'..'7' | '\n' | '\r')
        )
    ;

LPAREN : '(' ;
RPAREN : ')' ;
LBRACK : '[' ;
RBRACK : ']' ;
LCURLY : '{' ;
RCURLY : '}' ;
SEMI : ';' ;
COMMA : ',' ;
QUESTION : '?' ;
COLON : ':' ;
ASSIGN : '=' ;
EQUAL : "==" ;
LNOT : '!' ;
NOT_EQUAL : "!=" ;
BNOT : '~' ;
PLUS : '+' ;
PLUS_ASSIGN : "+=" ;
INC : "++" ;
MINUS : '-' ;
MINUS_ASSIGN : "-=" ;
DEC : "--" ;
STAR : '*' ;
STAR_ASSIGN : "*=" ;
DIV : '/' ;
DIV_ASSIGN : "/=" ;
MOD : '%' ;
MOD_ASSIGN : "%=" ;
SR : ">>" ;
SR_ASSIGN : ">>=" ;
BSR : ">>>" ;
BSR_ASSIGN : ">>>=" ;
GE : ">=" ;
GT : '>' ;
SL : "<<" ;
SL_ASSIGN : "<<=" ;
LE : "<=" ;
LT : '<' ;
BXOR : '^' ;
BXOR_ASSIGN : "^=" ;
BOR : '|' ;
BOR_ASSIGN : "|=" ;
LOR : "||" ;
BAND : '&' ;
BAND_ASSIGN : "&=" ;
LAND : "&&" ;
