/*
 * Lets the active user mark a trip waiting, boarded or reached, and reports the outcome to a
 * TripStatusListener. Each mark method first cancels any pending request. It then checks the held
 * trip against rules in a fixed order and reports the first rule that fails. If every check
 * passes, it sends a clone carrying the new status on a background TripStatusTask. On success the
 * held trip is replaced, so later checks see the new status.
 */
package in.solvora.core.trip;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;

import in.solvora.core.Preconditions;
import in.solvora.core.SessionManager;
import in.solvora.io.models.TripModel;
import in.solvora.io.models.UserModel;

public class SolvoraTrip {

    private Context context;

    private TripModel tripModel;

    private TripStatusListener statusListener;

    private TripStatusTask tripStatusTask;

    /**
     * The context is stored before the session check because that check looks up the active user
     * through it.
     */
    public SolvoraTrip(Context context, @NonNull TripModel tripModel, @NonNull TripStatusListener statusListener) {
        this.context = context;
        checkSessionNotNull();
        this.tripModel = tripModel;
        this.statusListener = statusListener;
    }

    public TripModel getTripModel() {
        return tripModel;
    }

    public void markWaiting() {
        cancelTasks();
        // The check order decides which error is reported, and waiting is refused once the
        // employee is boarded or reached.
        if (!tripModel.isTripStarted()) {
            statusListener.onTripMarkingFailed(TripStatusListener.ERROR_TRIP_NOT_STARTED);
        } else if (tripModel.isTripTimeEnded()) {
            statusListener.onTripMarkingFailed(TripStatusListener.ERROR_TRIP_COMPLETED);
        } else if ("boarded".equals(tripModel.getEmpStatus()) || "reached".equals(tripModel.getEmpStatus())) {
            statusListener.onTripMarkingFailed(TripStatusListener.ERROR_ALREADY_MARKED);
        } else {
            // The status is set on the clone, so the held trip keeps its old status unless the
            // request succeeds.
            TripModel model = tripModel.clone();
            model.setEmpStatus("waiting");
            tripStatusTask = new TripStatusTask(SessionManager.get(context).getActiveUser(), model);
            tripStatusTask.execute();
        }
    }

    public void markBoarded() {
        cancelTasks();
        // Unlike markWaiting, this requires isValidToTrack instead of isTripStarted and tests the
        // end time first.
        if (tripModel.isTripTimeEnded())
            statusListener.onTripMarkingFailed(TripStatusListener.ERROR_TRIP_COMPLETED);
        else if (!tripModel.isValidToTrack())
            statusListener.onTripMarkingFailed(TripStatusListener.ERROR_TRIP_INACTIVE);
        else if ("boarded".equals(tripModel.getEmpStatus()) || "reached".equals(tripModel.getEmpStatus()))
            statusListener.onTripMarkingFailed(TripStatusListener.ERROR_ALREADY_MARKED);
        else {
            TripModel model = tripModel.clone();
            model.setEmpStatus("boarded");
            tripStatusTask = new TripStatusTask(SessionManager.get(context).getActiveUser(), model);
            tripStatusTask.execute();
        }
    }

    public void markReached() {
        cancelTasks();
        // Only a prior reached status blocks this, so a boarded employee can still be marked
        // reached.
        if (tripModel.isTripTimeEnded())
            statusListener.onTripMarkingFailed(TripStatusListener.ERROR_TRIP_COMPLETED);
        else if (!tripModel.isValidToTrack())
            statusListener.onTripMarkingFailed(TripStatusListener.ERROR_TRIP_INACTIVE);
        else if ("reached".equals(tripModel.getEmpStatus()))
            statusListener.onTripMarkingFailed(TripStatusListener.ERROR_ALREADY_MARKED);
        else {
            TripModel model = tripModel.clone();
            model.setEmpStatus("reached");
            tripStatusTask = new TripStatusTask(SessionManager.get(context).getActiveUser(), model);
            tripStatusTask.execute();
        }
    }

    /**
     * A task cancelled here gets onCancelled instead of onPostExecute, so only the latest mark
     * reaches the listener.
     */
    private void cancelTasks() {
        if (tripStatusTask != null)
            tripStatusTask.cancel(true);

    }

    void checkSessionNotNull() {
        Preconditions.assertSecured(SessionManager.get(context).getActiveUser(), "Must call \"login\" on Solvora first");
    }

    private class TripStatusTask extends AsyncTask<Void, Void, Boolean> {

        private UserModel userModel;

        private TripModel tripModel;

        private String status;

        public TripStatusTask(UserModel userModel, TripModel tripModel) {
            this.userModel = userModel;
            this.tripModel = tripModel;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            status = "";
            try {
                // Example: a non-empty server response makes TripInteractor throw
                // IllegalStateException, which sets status to "409" and returns true, so
                // onPostExecute reports ERROR_ALREADY_MARKED; an IOException returns false and is
                // reported as ERROR_NETWORK_CONNECTION.
                tripModel = new TripInteractor(userModel).markTripStatus(tripModel);
                return true;
            } catch (IllegalStateException e) {
                // the server reported the status as already marked
                status = "409";
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            if (!success) statusListener.onTripMarkingFailed(TripStatusListener.ERROR_NETWORK_CONNECTION);
            else {
                if (!status.isEmpty())
                    statusListener.onTripMarkingFailed(TripStatusListener.ERROR_ALREADY_MARKED);
                else {
                    // The listener runs before the held trip is replaced, so getTripModel() inside
                    // onStatusMarked still returns the old trip.
                    statusListener.onStatusMarked(tripModel);
                    SolvoraTrip.this.tripModel = tripModel;
                }
            }
        }
    }
}
