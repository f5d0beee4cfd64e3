/*
 * The config answer; AppConfigDownloader sets the api token after parsing, and
 * CredentialTransaction reads it.
 */
package in.solvora.io.transactions;

/**
 * The client's app config, as the server answers it for a known api token, and that token.
 */
public class ConfigResult {

    String apiToken;
}
