// The "test_code" lexer of the test grammar: pushed after the "{" of a unit, preambule or
// postambule, it reads the raw code up to the matching "}" into a CODE_BLOC token (without the
// outer braces) and pops. Nested braces, strings, chars and // comments are kept as they are.

header {
package org.ralravel.javacst.parse.engine;

import org.ralravel.javacst.parse.JstSelector;
}

class TestCodeLexer extends Lexer;
options {
    importVocab = JavaFileForTest;
    k = 2;
    charVocabulary = '\u0000'..'\uFFFE';
    testLiterals = false;
}

CODE_BLOC
    :   CODE '}'!
        { JstSelector.pop(); }
    ;

// the code stops before "*/" so that a missing "}" is reported where the comment ends
protected CODE
    :   (   options { generateAmbigWarnings = false; }
        :   STR | CHR | '{' CODE '}' | NL | "//" ( options { greedy = true; } : ~('\n' | '\r') )* | '/' | { LA(2) != '/' }? '*'
        |   ~('{' | '}' | '"' | '\'' | '/' | '*' | '\n' | '\r')
        )*
    ;

protected NL
    :   ( options { generateAmbigWarnings = false; } : "\r\n" | '\r' | '\n' )
        { newline(); }
    ;

protected STR
    :   '"' ( '\\' ~('\n' | '\r') | ~('"' | '\\' | '\n' | '\r') )* '"'
    ;

protected CHR
    :   '\'' ( '\\' ~('\n' | '\r') | ~('\'' | '\\' | '\n' | '\r') )* '\''
    ;
