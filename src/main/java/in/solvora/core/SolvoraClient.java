package in.solvora.core;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;

import in.solvora.core.bgtasks.AuthenticationTask;
import in.solvora.core.bgtasks.SchedulesTask;
import in.solvora.core.bgtasks.TripsTask;
import in.solvora.core.schedule.ScheduleDownloadListener;
import in.solvora.core.trip.TripListListener;
import in.solvora.io.models.UserModel;
import in.solvora.io.transactions.AppConfigDownloader;

/**
 * Provides control to all high-level operation based on solvora module. Used through
 * {@link Solvora}
 */
class SolvoraClient {

    private Context context;
    private SessionManager sessionManager;
    private String apiToken;

    private TripsTask tripsDownloadTask;
    private SchedulesTask schedulesTask;
    private AuthenticationTask authenticationTask;

    public SolvoraClient(Context context, SessionManager manager, String apiToken) {
        this.context = context;
        this.sessionManager = manager;
        this.apiToken = apiToken;
    }


    /**
     * Authenticate the user with provided empId and password
     *
     * @param empId    : employee id
     * @param password : password
     * @param cb       : callback associated with authentication operation
     */
    public void authenticate(String empId, String password, AuthCallBack cb) {
        // Cancels pending trip and auth tasks first, so a repeated login replaces the earlier
        // attempt.
        cancelDownloads();
        // With a session already stored, the callback fires synchronously with the stored emp id
        // and the given credentials are ignored.
        if (getLoggedInUser() != null) {
            cb.onAuthSuccess(getLoggedInUser().getEmpId());
            return;
        }
        authenticationTask = new AuthenticationTask(
                new AppConfigDownloader(),
                sessionManager, cb);
        // AuthenticationTask receives its params in this order: apiToken, empId, password.
        authenticationTask.execute(apiToken, empId, password);
    }

    /**
     * Returns the loggedIn {@link UserModel}
     *
     * @return UserModel
     */
    public UserModel getLoggedInUser() {
        // Reads through the SessionManager singleton. When built by Solvora.init, this is the
        // same object as sessionManager.
        return SessionManager.get(context).getActiveUser();
    }


    public void removeSession() {
        sessionManager.removeActiveAccount();
    }

    /**
     * Download all the trips associated with login credentials
     *
     * @param listener TripListListener : {@link TripListListener} listen down the trip download task
     * */
    public void downloadTrips(TripListListener listener) {
        cancelDownloads();
        tripsDownloadTask = new TripsTask(sessionManager.getActiveUser(), listener);
        tripsDownloadTask.execute();
    }

    /**
     * Downloads the schedule for the day
     *
     * @param listener : {@link ScheduleDownloadListener}
     */
    public void downloadSchedule(ScheduleDownloadListener listener) {
        // Only a previous schedule task is cancelled, so a trips download or login in progress
        // still reports.
        if (schedulesTask != null) schedulesTask.cancel(true);
        schedulesTask = new SchedulesTask(listener);
        schedulesTask.execute(sessionManager.getActiveUser());
    }

    /**
     * Tracks and updates cab location changes
     *
     * @return : {@link VehicleLocator}
     */
    public VehicleLocator trackVehicle(AppCompatActivity activity) {
        // Each call returns a new locator with its own poll task, which must be stopped
        // separately.
        return new VehicleLocator(activity, sessionManager.getActiveUser());
    }

    /**
     * Cancels the active download tasks
     */
    private void cancelDownloads() {
        if (tripsDownloadTask != null) tripsDownloadTask.cancel(true);
        if (authenticationTask != null) authenticationTask.cancel(true);
    }

}
