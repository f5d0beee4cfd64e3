/*
 * Checks the session by POSTing to session with the user's headers. Returning normally means the
 * token passed; a refusal throws TransactionException.
 */
package in.solvora.io.transactions;

import in.solvora.io.models.UserModel;

import java.io.IOException;

/**
 * Asks the server whether the user's session token is still valid; a stale one is refused.
 */
class SessionValidator extends HttpTransaction<Void, Void> {

    SessionValidator(UserModel user) {
        super(user);
    }

    @Override
    public Void doPost(Void input) throws IOException {
        // json(null) supplies a body for the POST; Gson writes null as the JSON text null.
        execute(request("session").post(json(null)));
        return null;
    }
}
