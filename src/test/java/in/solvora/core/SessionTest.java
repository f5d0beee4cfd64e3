/*
 * Checks the session lifecycle against the test server. Login stores an account with its token and
 * user data and schedules SessionRefreshIntentService, and each kind of login failure reaches its
 * own callback. Logout removes the account and the alarm, and the refresh service checks the
 * stored token. A restarted SessionManager rebuilds the user from the account, and the manifest
 * exposes AuthenticatorService to the account system.
 */
package in.solvora.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.IBinder;

import in.solvora.core.authentication.AuthenticatorService;
import in.solvora.io.models.UserModel;
import in.solvora.io.transactions.TransactionException;
import in.solvora.io.transactions.TransactionFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Arrays;
import java.util.List;

public class SessionTest extends ServerTest {

    /**
     * Counts only accounts of this library's type, so other accounts on the device do not count.
     */
    private Account[] accounts() {
        return AccountManager.get(app).getAccountsByType(SessionManager.ACCOUNT_TYPE);
    }

    /**
     * Robolectric's view of AlarmManager, used to read the next scheduled alarm.
     */
    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void loginStoresTheSessionAndSchedulesItsRefresh() throws Exception {
        assertEquals(Arrays.asList("success E100"), login("E100", "secret").events);

        Account[] accounts = accounts();
        assertEquals(1, accounts.length);
        // The account name is the emp id, and the name user data comes from the login answer,
        // under the key UserModel uses.
        assertEquals("E100", accounts[0].name);
        AccountManager manager = AccountManager.get(app);
        assertEquals("Asha Rao", manager.getUserData(accounts[0], "name"));
        // The next alarm's PendingIntent targets the refresh service.
        assertEquals(SessionRefreshIntentService.class.getName(), shadowOf(
                alarms().getNextScheduledAlarm().operation).getSavedIntent().getComponent().getClassName());

        // A second login while the session is stored answers at once with the stored emp id.
        Calls again = new Calls();
        Solvora.login("E200", "hunter2", again);
        // The E200 credentials are not sent, and the callback runs synchronously, without await.
        assertEquals(Arrays.asList("success E100"), again.events);
    }

    @Test
    public void loginReportsEachRefusal() throws Exception {
        // A wrong password reaches onAuthFailure.
        assertEquals(Arrays.asList("failure"), login("E100", "wrong").events);

        // Solvora is cleared so init can run with an unknown token; the refused config ends in
        // onTokenError, not onAuthFailure.
        clear(Solvora.class, "instance");
        Solvora.init(app, "unknown-token");
        Calls calls = new Calls();
        Solvora.login("E100", "secret", calls);
        await(calls, 1);
        assertEquals(Arrays.asList("token"), calls.events);

        clear(Solvora.class, "instance");
        noServer();
        // No server gives onNetworkError, and none of the three failures left an account behind.
        assertEquals(Arrays.asList("network"), login("E100", "secret").events);
        assertEquals(0, accounts().length);
    }

    @Test
    public void logoutEndsTheSession() throws Exception {
        login("E100", "secret");
        Solvora.logout();

        assertEquals(0, accounts().length);
        // Logout also cancels the refresh alarm, and later calls throw SecurityException at once.
        assertNull(alarms().getNextScheduledAlarm());
        try {
            Solvora.downloadTrips(new Calls());
            fail();
        } catch (SecurityException expected) {
        }
    }

    @Test
    public void callsNeedOneInit() {
        try {
            // Before init, login throws NullPointerException; a second init throws
            // IllegalStateException.
            Solvora.login("E100", "secret", new Calls());
            fail();
        } catch (NullPointerException expected) {
        }
        Solvora.init(app, "demo-api-token");
        try {
            Solvora.init(app, "demo-api-token");
            fail();
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void refreshChecksTheStoredSession() throws Exception {
        login("E100", "secret");
        String token = AccountManager.get(app).getPassword(accounts()[0]);

        SessionRefreshIntentService service =
                Robolectric.buildService(SessionRefreshIntentService.class).create().get();
        // onHandleIntent is called directly, so the check runs synchronously. The server saw the
        // stored token exactly once, and the stored token stayed the same.
        service.onHandleIntent(null);
        assertEquals(Arrays.asList(token), server.checkedTokens);
        assertEquals(token, AccountManager.get(app).getPassword(accounts()[0]));

        // The account can go while the session is checked, as at logout or from the system's
        // account settings: the refresh then leaves it gone.
        AccountManager.get(app).removeAccountExplicitly(accounts()[0]);
        service.onHandleIntent(null);
        assertEquals(0, accounts().length);

        // With SessionManager rebuilt and no account stored, a newly scheduled refresh finds no
        // session and cancels its alarm.
        clear(SessionManager.class, "instance");
        SessionRefreshIntentService.scheduleSessionRefresh(app);
        service.onHandleIntent(null);
        assertNull(alarms().getNextScheduledAlarm());
    }

    @Test
    public void restartRebuildsTheUserWhoseTokenStillPasses() throws Exception {
        login("E100", "secret");
        String token = AccountManager.get(app).getPassword(accounts()[0]);
        clear(SessionManager.class, "instance");

        // The cleared SessionManager rebuilds the user from the stored account, with the emp id
        // and the same token.
        UserModel user = SessionManager.get(app).getActiveUser();
        assertEquals("E100", user.getEmpId());
        assertEquals(token, user.getPasswordToken());
        // Returns normally, so the rebuilt token still passes.
        new TransactionFactory(user).getTransaction("session_validator").doPost(null);

        // Any token the server did not issue is refused.
        AccountManager.get(app).setPassword(accounts()[0], "forged");
        // Cleared again so getActiveUser reads the changed password; the refusal throws
        // TransactionException straight from doPost.
        clear(SessionManager.class, "instance");
        try {
            new TransactionFactory(SessionManager.get(app).getActiveUser())
                    .getTransaction("session_validator").doPost(null);
            fail();
        } catch (TransactionException expected) {
        }
    }

    @Test
    public void authenticatorServiceBindsTheAuthenticator() {
        Intent intent = new Intent("android.accounts.AccountAuthenticator");
        // The manifest must declare exactly one service for the account authenticator action.
        List<ResolveInfo> found = app.getPackageManager().queryIntentServices(intent, 0);
        assertEquals(1, found.size());
        assertEquals(AuthenticatorService.class.getName(), found.get(0).serviceInfo.name);

        IBinder binder = Robolectric.buildService(AuthenticatorService.class).create().get().onBind(intent);
        assertNotNull(binder);
        // onBind returns a non-null binder whose class name contains Authenticator.
        assertTrue(binder.toString(), binder.getClass().getName().contains("Authenticator"));
    }
}
