/*
 * Logs a user in on a background thread and reports the outcome on the UI thread. doInBackground
 * downloads a configuration, posts the username and password through the credential transaction
 * that configuration provides, and folds the outcome into an HTTP-like code; onPostExecute turns
 * that code into one AuthCallBack method. execute must be given three strings in order: the config
 * source, the username and the password.
 */
package in.solvora.core.bgtasks;

import android.os.AsyncTask;

import in.solvora.core.AuthCallBack;
import in.solvora.core.SessionManager;
import in.solvora.io.models.Credential;
import in.solvora.io.models.UserModel;
import in.solvora.io.transactions.ConfigDownloader;
import in.solvora.io.transactions.ConfigResult;
import in.solvora.io.transactions.TransactionFactory;

import java.io.IOException;

public class AuthenticationTask extends AsyncTask<String,Void,Integer> {

    private ConfigDownloader<ConfigResult> configDownloader;
    private UserModel userModel;
    private ConfigResult configResult;
    private SessionManager sessionManager;
    private AuthCallBack authCallBack;

    public AuthenticationTask(ConfigDownloader<ConfigResult> configDownloader,
                              SessionManager sessionManager,
                              AuthCallBack authCallBack){
        this.configDownloader = configDownloader;
        this.sessionManager = sessionManager;
        this.authCallBack = authCallBack;
    }

    @Override
    protected Integer doInBackground(String... params) {

        try{
            // download config
            configResult = configDownloader.download(params[0]);
            // params[1] and params[2] must be present; with fewer than three arguments the index
            // error is caught below and reported as 401.
            Credential credential = new Credential();
            credential.setUsername(params[1]);
            credential.setPassword(params[2]);

            TransactionFactory factory = new TransactionFactory(configResult);

            // authentication
            userModel = factory.<Credential,UserModel>getTransaction("credential_transaction")
                    .doPost(credential);

        }catch (Exception e){
            // Only an IOException counts as a network failure (404); any other exception, from a
            // bad response to a missing argument, becomes 401.
            if(e instanceof IOException)return 404;
            return 401;
        }

        return 200;
    }

    @Override
    protected void onPostExecute(Integer code) {
        super.onPostExecute(code);
        switch (code){
            case 404: authCallBack.onNetworkError(); break;
            case 401:
                // A 401 with no config means the failure came before or during the config
                // download, so it is reported as a token error; with a config in hand the
                // credentials were rejected.
                if(configResult == null) authCallBack.onTokenError();
                else authCallBack.onAuthFailure();
                break;
            case 200:
                // The account is stored first, so the callback can use the session at once.
                sessionManager.addUserAccount(userModel);
                authCallBack.onAuthSuccess(userModel.getEmpId());
                break;
            // doInBackground only yields 404, 401 or 200, and any other code falls back to the
            // network error.
            default: authCallBack.onNetworkError(); break;
        }
    }
}
