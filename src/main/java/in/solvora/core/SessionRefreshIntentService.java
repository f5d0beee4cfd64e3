/*
 * Keeps a signed-in session checked in the background. An alarm set when SessionManager adds an
 * account periodically starts this service, which posts a session validator transaction for the
 * active user and then rewrites the stored account from that user. The alarm is cancelled when
 * SessionManager removes the account, or by the service itself when no active user is found.
 * Scheduling and cancelling build the same request code and intent, so both address one
 * PendingIntent.
 */
package in.solvora.core;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import in.solvora.io.models.UserModel;
import in.solvora.io.transactions.Transaction;
import in.solvora.io.transactions.TransactionFactory;

/**
 * Validates user logged in session, by periodically trying to connecting for registered user
 * session
 */

public class SessionRefreshIntentService extends IntentService {

    /**
     * PendingIntent matching depends on this code and the target intent, so schedule and cancel
     * must keep using the same value.
     */
    private static final int REFRESH_REQUEST = 1342;

    public SessionRefreshIntentService() {
        super("SessionRefreshIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SessionManager sessionManager = SessionManager.get(this);
        UserModel user = sessionManager.getActiveUser();
        // With no stored account there is nothing to validate, so the repeating alarm is stopped
        // instead of firing again.
        if (user == null) {
            cancelSessionRefresh(this);
            return;
        }
        // Validation failures are only logged, and the session is still rewritten below.
        try {
            Transaction validationTransaction = new TransactionFactory(user)
                    .getTransaction("session_validator");
            validationTransaction.doPost(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Rewrites the stored password token and user data from the current user model, unless
        // the account went or changed meanwhile, as at logout.
        try {
            sessionManager.updateSession(user);
        } catch (NullPointerException | IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    static void scheduleSessionRefresh(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent refreshPi = PendingIntent.getService(context, REFRESH_REQUEST,
                new Intent(context, SessionRefreshIntentService.class),
                PendingIntent.FLAG_UPDATE_CURRENT);
        // Wakes the device on elapsed time: the first run is about 15 minutes after scheduling,
        // then roughly every 30 minutes, with the exact times left to the system.
        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_FIFTEEN_MINUTES,
                AlarmManager.INTERVAL_HALF_HOUR,
                refreshPi
        );
    }

    static void cancelSessionRefresh(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent cancelPi = PendingIntent.getService(context, REFRESH_REQUEST,
                new Intent(context, SessionRefreshIntentService.class),
                PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.cancel(cancelPi);
    }
}
