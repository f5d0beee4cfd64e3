/*
 * Lets the system's AccountManager reach this app's Authenticator. The service builds one
 * authenticator when it is created and returns that authenticator's binder to every bind.
 */
package in.solvora.core.authentication;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Hands the {@link Authenticator} to the system's AccountManager, which binds this service for
 * the account type declared in res/xml/authenticator.xml.
 */
public class AuthenticatorService extends Service {

    private Authenticator authenticator;

    @Override
    public void onCreate() {
        super.onCreate();
        authenticator = new Authenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // onCreate always runs before onBind in the service lifecycle, so authenticator is already
        // set here.
        return authenticator.getIBinder();
    }
}
