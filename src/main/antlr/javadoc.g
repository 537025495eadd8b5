// javadoc.g: JavadocLexer reads a /** */ comment for JavastLexer. It skips the text and gives
// the parser only the contract tags (@invariant, @require, @ensure), each followed by the
// ContractLexer tokens of its line; it goes back to JavastLexer at the closing */.
header {
package org.ralravel.javacst.parse.engine;

import org.ralravel.javacst.parse.JstSelector;
}

class JavadocLexer extends Lexer;
options {
    k = 2;
    importVocab = Javast;
    charVocabulary = '\u0003'..'\uFFFE';
}

JD_TEXT
    :   ( ~('*' | '@' | '\n' | '\r') )+
        { $setType(Token.SKIP); }
    ;

// */ ends the comment: JavastLexer reads on
JD_STAR
    :   '*'
        {
            if (LA(1) == '/') {
                match('/');
                JstSelector.pop();
                throw new antlr.TokenStreamRetryException();
            }
            $setType(Token.SKIP);
        }
    ;

JD_NEWLINE
    :   ( options { generateAmbigWarnings = false; } : "\r\n" | '\r' | '\n' )
        { newline(); $setType(Token.SKIP); }
    ;

// a contract tag gives REQUIRE, ENSURE or INVARIANT and lets ContractLexer read the line;
// any other tag is skipped
JD_TAG
    :   '@' ( 'a'..'z' | 'A'..'Z' | '0'..'9' | '_' )*
        {
            String tag = $getText.substring(1);
            if (tag.equals("require"))
                $setType(REQUIRE);
            else if (tag.equals("ensure"))
                $setType(ENSURE);
            else if (tag.equals("invariant"))
                $setType(INVARIANT);
            else
                $setType(Token.SKIP);
            if (_ttype != Token.SKIP) {
                $setText(tag.toUpperCase());
                JstSelector.push(JstSelector.CONTRACT_CLASS);
            }
        }
    ;
