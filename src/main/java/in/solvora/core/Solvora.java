package in.solvora.core;

import android.app.Application;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;

import in.solvora.core.schedule.ScheduleDownloadListener;
import in.solvora.core.trip.TripListListener;

/**
 * Static entry point. Every call goes through the single SolvoraClient that init creates.
 */
public class Solvora {

    private static SolvoraClient instance;

    /**
     * Initialization of solvora client. This method must be called inside Application#onCreate
     * with application context provided
     *
     * @param app      : Application context. Must be non-null
     * @param apiToken : api key of the client.
     * @throws NullPointerException if application context is provided null
     * @throws IllegalStateException if called more than once in application lifetime
     */
    public static void init(@NonNull Application app, @NonNull String apiToken) {
        // A second init throws, so the context and api token stay fixed for the life of the
        // process.
        if (instance != null)
            throw new IllegalStateException("Must initialize only once");

        // Passes the application context because the client and the SessionManager singleton are
        // held statically.
        instance = new SolvoraClient(
                app.getApplicationContext(),
                SessionManager.get(app.getApplicationContext()),
                apiToken);
    }

    /**
     * Authenticate the user with provided empId and password
     *
     * @param empId    : employee id
     * @param password : password
     * @param cb       : callback associated with authentication operation
     */
    public static void login(String empId, String password, @NonNull AuthCallBack cb) {
        // Login checks only init, not the session, because it is the call that creates the
        // session.
        checkInstanceNotNull();
        instance.authenticate(empId, password, cb);
    }

    /**
     * Logout from user session
     */
    public static void logout() {
        checkInstanceNotNull();
        instance.removeSession();
    }

    /**
     * Download all the trips associated with login credentials
     *
     * @param listener : {@link TripListListener} listen down the trip download task
     */
    public static void downloadTrips(@NonNull TripListListener listener) {
        checkInstanceNotNull();
        // Trips, schedule and vehicle calls need both init and a logged-in user. The instance
        // check must come first because the session check dereferences instance.
        checkSessionNotNull();
        instance.downloadTrips(listener);
    }


    /**
     * Downloads the schedule for the day
     *
     * @param listener : {@link ScheduleDownloadListener}
     */
    public static void downloadSchedule(@NonNull ScheduleDownloadListener listener) {
        checkInstanceNotNull();
        checkSessionNotNull();
        instance.downloadSchedule(listener);
    }

    /**
     * Tracks and updates cab location changes
     *
     * @return : {@link VehicleLocator}
     */
    public static VehicleLocator getVehicleLocator(@NonNull AppCompatActivity activity) {
        checkInstanceNotNull();
        checkSessionNotNull();
        return instance.trackVehicle(activity);
    }

    /**
     * Function check, whether client object is inited or not
     */
    private static void checkInstanceNotNull() {
        Preconditions.assertNotNull(instance, "Must call \"init\" on Solvora first");
    }

    /**
     * Check, is there any active user authenticated
     */
    @SuppressWarnings("ConstantConditions")
    static void checkSessionNotNull() {
        // A missing login raises SecurityException, while a missing init raises
        // NullPointerException.
        Preconditions.assertSecured(instance.getLoggedInUser(), "Must call \"login\" on Solvora first");
    }

}
