/*
 * Contract that every server call implements; each offers a GET and a POST, and HttpTransaction
 * makes the unsupported one throw.
 */
package in.solvora.io.transactions;

import java.io.IOException;

/**
 * One call to the server. A network failure throws IOException; the server's refusal throws
 * {@link TransactionException}.
 *
 * @param <I> what is sent
 * @param <O> what the server answers
 */
public interface Transaction<I, O> {

    O doGet(I input) throws IOException;

    O doPost(I input) throws IOException;
}
