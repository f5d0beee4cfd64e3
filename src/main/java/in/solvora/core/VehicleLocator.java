package in.solvora.core;

import android.os.AsyncTask;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import in.solvora.io.models.UserModel;
import in.solvora.io.transactions.Transaction;
import in.solvora.io.transactions.TransactionFactory;

import java.io.IOException;

/**
 * Polls one cab's location. Each finished request starts the next one.
 */
public class VehicleLocator {

    /**
     * Delay in milliseconds between successful polls. The default is 5 * 1000 = 5 seconds.
     */
    private long pollInterval = 5 * 1000;
    private VehicleListener vehicleListener;
    private AppCompatActivity activity;
    private UserModel userModel;
    private VehiclePollTask pollTask;

    VehicleLocator(AppCompatActivity activity, UserModel userModel) {
        // Throws SecurityException when no user is logged in, so a locator never exists without a
        // session.
        checkSessionNotNull();
        this.activity = activity;
        this.userModel = userModel;
    }

    /**
     * Starts location updation
     *
     * @param cab_code : String
     */
    public void startLocationUpdates(String cab_code) {
        // Cancels the running poll task before starting a new one for this cab.
        stopLocationUpdates();
        pollTask = new VehiclePollTask();
        pollTask.execute(cab_code);
    }


    /**
     * Set the poll interval timeout
     *
     * @param poll_interval: long : poll interval timeout
     * @return : {@link VehicleLocator}
     */
    public VehicleLocator setPollInterval(long poll_interval) {
        // Milliseconds, used by Handler.postDelayed. Takes effect from the next successful poll.
        this.pollInterval = poll_interval;
        return this;
    }

    /**
     * Set the vehicle listener for location updates
     *
     * @param vehicleListener : {@link VehicleListener}
     * @return : {@link VehicleLocator}
     */
    public VehicleLocator setUpdateListener(VehicleListener vehicleListener) {
        // May be null. Callbacks are skipped while no listener is set.
        this.vehicleListener = vehicleListener;
        return this;
    }

    public void stopLocationUpdates() {
        if (pollTask != null)
            pollTask.cancel(true);
    }

    /**
     * Check, is there any active user authenticated
     */
    void checkSessionNotNull() {
        Preconditions.assertSecured(SessionManager.get(activity).getActiveUser(),
                "Must call \"login\" on Solvora first");
    }


    /**
     * Listener for location updates in every defined interval
     */
    public interface VehicleListener {

        /**
         * On Vehicle location updates
         *
         * @param location : updated co-ordinates
         * @param course   : updated course
         */
        void onLocationReceived(double[] location, float course);

        /**
         * Connection error callback
         */
        void onConnectionError();

        /**
         * Callback when the location could not be fetched
         */
        void onLocationError();
    }

    /**
     * Background task, that grabs the updates from remote server
     */
    private class VehiclePollTask extends AsyncTask<String, Void, String> {

        private String cab_code;

        @Override
        protected String doInBackground(String... params) {
            // Kept so onPostExecute can restart polling for the same cab.
            cab_code = params[0];
            Transaction locationTransaction = new TransactionFactory(userModel)
                    .getTransaction("location_transaction");
            try {
                return (String) locationTransaction.doGet(cab_code);
            } catch (Exception e) {
                // Exceptions become sentinel strings that onPostExecute branches on: IOException
                // becomes "404", and anything else becomes "401".
                return e instanceof IOException ? "404" : "401";
            }
        }

        @Override
        protected void onPostExecute(String jsonResponse) {
            super.onPostExecute(jsonResponse);
            // Any response other than the two sentinels is parsed as JSON with "coordinates" and
            // "course" fields.
            switch (jsonResponse) {
                case "404":
                    //Server Connection Error
                    if (vehicleListener != null) vehicleListener.onConnectionError();
                    // Error branches restart polling at once, without waiting for pollInterval.
                    startLocationUpdates(cab_code);
                    break;
                case "401":
                    //Location Not found
                    if (vehicleListener != null) vehicleListener.onLocationError();
                    startLocationUpdates(cab_code);
                    break;
                default:
                    JsonObject jsonObject = new JsonParser().parse(jsonResponse).getAsJsonObject();
                    double[] coordinates = (new Gson()).fromJson(jsonObject.get("coordinates"),
                            double[].class);
                    // Read as a double and narrowed to float for the listener.
                    double course = jsonObject.get("course").getAsDouble();
                    // onPostExecute runs on the UI thread, so this Handler posts the next poll to
                    // the main looper, unless stopLocationUpdates cancelled this task meanwhile.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (activity != null && !isCancelled()) startLocationUpdates(cab_code);
                        }
                    }, pollInterval);
                    if (vehicleListener != null)
                        vehicleListener.onLocationReceived(
                                new double[]{coordinates[1], coordinates[0]},
                                (float) course);
                    break;
            }
        }
    }
}
