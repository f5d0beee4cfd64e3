/*
 * Unchecked, so it needs no throws clause; its message is the status code followed by the body.
 */
package in.solvora.io.transactions;

/**
 * The server answered, and refused the call.
 */
public class TransactionException extends RuntimeException {

    public TransactionException(String message) {
        super(message);
    }
}
