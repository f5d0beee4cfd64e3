/*
 * Contract for fetching a client's configuration by api token, returning whatever type T the
 * implementation picks.
 */
package in.solvora.io.transactions;

import java.io.IOException;

/**
 * Downloads the configuration of the client that the api token names.
 */
public interface ConfigDownloader<T> {

    T download(String apiToken) throws IOException;
}
