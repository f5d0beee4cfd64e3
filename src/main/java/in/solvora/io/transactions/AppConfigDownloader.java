/*
 * Fetches the client's config with a GET to config carrying the api token. It then attaches the
 * token to the result so CredentialTransaction can send it at login.
 */
package in.solvora.io.transactions;

import com.squareup.okhttp.Request;

import java.io.IOException;

/**
 * Downloads the app config of the client; an unknown api token is refused.
 */
public class AppConfigDownloader implements ConfigDownloader<ConfigResult> {

    @Override
    public ConfigResult download(String apiToken) throws IOException {
        // The request is built without a user, so it carries no Emp-Id or Token headers; a
        // non-success answer throws TransactionException from execute before any parsing.
        ConfigResult result = HttpTransaction.GSON.fromJson(HttpTransaction.execute(
                new Request.Builder().url(HttpTransaction.url("config").build())
                        .header("Api-Token", apiToken)), ConfigResult.class);
        result.apiToken = apiToken;
        return result;
    }
}
