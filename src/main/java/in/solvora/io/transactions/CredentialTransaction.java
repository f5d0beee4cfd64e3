/*
 * Posts the credential as JSON to login with the config's api token, and parses the answer into
 * the UserModel whose token later calls carry.
 */
package in.solvora.io.transactions;

import in.solvora.io.models.Credential;
import in.solvora.io.models.UserModel;

import java.io.IOException;

/**
 * Logs the employee in under the client of the config; the server issues the session token.
 */
class CredentialTransaction extends HttpTransaction<Credential, UserModel> {

    private final ConfigResult config;

    CredentialTransaction(ConfigResult config) {
        // There is no user yet, so request adds no Emp-Id or Token headers; the Api-Token header
        // identifies the client instead.
        super(null);
        this.config = config;
    }

    @Override
    public UserModel doPost(Credential credential) throws IOException {
        return GSON.fromJson(execute(request("login").header("Api-Token", config.apiToken)
                .post(json(credential))), UserModel.class);
    }
}
