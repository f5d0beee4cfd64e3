package in.solvora.io.transactions;

/**
 * The client's app config, and the api token it was downloaded with.
 */
public class ConfigResult {

    String apiToken;
    private String name;
}
