package org.ralravel.javacst.parse;

import java.io.IOException;
import java.io.OutputStream;

/**
 * ParserOutputStream is used only at parse time Allow that we can intercept the
 * ANTLR output on stderr. Needed because we cannot change the output of the
 * ANTLR parser and so we have to catch the data on the error flow.
 * 
 * 
 */

public class ParserOutputStream extends OutputStream {

    /** Internal buffer for bytes received by the OutputStream */
    String message = "";

    /**
     * getter to the buffer containing the input of the OutputStream that was
     * extended
     * 
     * @return the input of the OuputStream class
     */
    public String getMessage() {
        return message;
    }

    /**
     * Write into the OutputStream, stores the entered char on the internal buffer.
     * 
     * @param i the char to be written
     */
    @Override
    public void write(int i) throws IOException {
        // Each byte is appended as one char, so only single-byte text comes through unchanged.
        char[] c = { (char) i };
        message += new String(c);
    }

    
    /**
     * On close, delete the content of the internal buffer.
     */
    @Override
    public void close() throws IOException {
        flush();
        // After close, getMessage returns "", so the message must be read before closing, as
        // JstParser does.
        message = "";
    }
}
