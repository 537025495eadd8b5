package org.ralravel.javacst.lang;

/**
 * Used for hierarchical semantic syntax check
 **/
public class SemanticErrorException extends Exception {
    public SemanticErrorException() {
        super();
    }
    public SemanticErrorException(String message) {
        // Every message gets the "Semantic exception : " prefix, which also shows in warnings
        // printed from it.
        super("Semantic exception : " + message);
    }
}
