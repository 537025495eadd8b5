// contract.g: ContractLexer reads the expression of a contract line (after its tag) for
// JavadocLexer, with the token types of JavastLexer. The line ends with SL_COMMENT: empty at the
// end of the line or at */, else the text after // (the assertion id). At the end of the line it
// goes back to JavadocLexer, at */ back to JavastLexer.
header {
package org.ralravel.javacst.parse.engine;

import org.ralravel.javacst.parse.JstSelector;
}

class ContractLexer extends Lexer;
options {
    k = 4;
    importVocab = Javast;
    testLiterals = false;
    charVocabulary = '\u0003'..'\uFFFE';
}

WS
    :   ( ' ' | '\t' | '\f' )+
        { $setType(Token.SKIP); }
    ;

CT_END_OF_LINE
    :   ( options { generateAmbigWarnings = false; } : "\r\n" | '\r' | '\n' )
        {
            newline();
            JstSelector.pop();
            $setType(SL_COMMENT);
            $setText("");
        }
    ;

CT_END_OF_COMMENT
    :   "*/"
        {
            JstSelector.pop();
            JstSelector.pop();
            $setType(SL_COMMENT);
            $setText("");
        }
    ;

// the assertion id: the rest of the line, or up to */
SL_COMMENT
    {String id = "";}
    :   "//"
        (   options { generateAmbigWarnings = false; }
        :   ~('\n' | '\r' | '*')
        |   ('*' ~'/') => '*'
        )*
        { id = $getText.substring(2).trim(); }
        (   "*/" { JstSelector.pop(); JstSelector.pop(); }
        |   ( options { generateAmbigWarnings = false; } : "\r\n" | '\r' | '\n' )
            { newline(); JstSelector.pop(); }
        )
        { $setText(id); }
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
