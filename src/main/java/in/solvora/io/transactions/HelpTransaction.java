/*
 * Posts a HelpMessage's multipart body to help with the user's Emp-Id and Token headers. Only POST
 * is supported, and nothing is returned.
 */
package in.solvora.io.transactions;

import in.solvora.io.models.HelpMessage;
import in.solvora.io.models.UserModel;

import java.io.IOException;

/**
 * Uploads a help alert as one multipart form.
 */
class HelpTransaction extends HttpTransaction<HelpMessage, Void> {

    HelpTransaction(UserModel user) {
        super(user);
    }

    @Override
    public Void doPost(HelpMessage message) throws IOException {
        execute(request("help").post(message.toRequestBody()));
        return null;
    }
}
