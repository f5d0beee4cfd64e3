/*
 * Sends the user's attendance choice for one schedule to the server and reports the result to a
 * ScheduleStatusListener. attending and notAttending set the status on the shared schedule object,
 * cancel any earlier request and start a MarkAttendance task that posts that same object;
 * onPostExecute then confirms it or resets it. Status codes are 1 attending, -1 not attending and
 * 0 no status.
 */
package in.solvora.core.schedule;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;

import in.solvora.core.Preconditions;
import in.solvora.core.SessionManager;
import in.solvora.io.models.Schedule;
import in.solvora.io.models.UserModel;
import in.solvora.io.transactions.TransactionFactory;

/**
 * Manage attendance status.
 */

public class SolvoraSchedule {

    private Context context;
    private Schedule currentSchedule;
    private ScheduleStatusListener statusListener;
    /**
     * Only the most recent request is kept, so a new choice cancels the one still running instead
     * of letting two posts race.
     */
    private MarkAttendance markAttendanceTask;

    /**
     * Use only if there is an active session.
     *
     * @param context the context instance
     */
    public SolvoraSchedule(Context context,@NonNull Schedule currentSchedule,
                            @NonNull ScheduleStatusListener statusListener) {
        this.context = context;
        // Runs once context is set, since the session lookup needs it, and before the listener and
        // schedule are stored.
        checkSessionNotNull();
        this.statusListener = statusListener;
        this.currentSchedule = currentSchedule;
    }

    /**
     * Mark the user as attending.
     */
    public void attending() {
        // cancel if there is an ongoing mark attendance task.
        cancelStatusMarking();

        if (currentSchedule == null)
            throw new AssertionError("No active Schedule, try downloadSchedule first");
        // 1: attending
        currentSchedule.setAttendingStatus(1);
        // The active user is read again on each call, so the request is sent for whoever holds the
        // session now.
        markAttendanceTask = new MarkAttendance(SessionManager.get(context).getActiveUser());
        markAttendanceTask.execute(currentSchedule);
    }

    /**
     * Mark the user as not attending.
     */
    public void notAttending() {
        cancelStatusMarking();

        if (currentSchedule == null)
            throw new AssertionError("No active Schedule, try downloadSchedule first");
        // -1: not attending
        currentSchedule.setAttendingStatus(-1);
        markAttendanceTask = new MarkAttendance(SessionManager.get(context).getActiveUser());
        markAttendanceTask.execute(currentSchedule);
    }

    /**
     * Cancel active background task.
     */
    private void cancelStatusMarking() {
        // AsyncTask does not call onPostExecute for a cancelled task, so an older request can no
        // longer reset the status or call the listener.
        if (markAttendanceTask != null)
            markAttendanceTask.cancel(true);
    }

    private class MarkAttendance extends AsyncTask<Schedule, Void, Boolean> {

        private UserModel userModel;

        public MarkAttendance(UserModel userModel) {
            this.userModel = userModel;
        }

        @Override
        protected Boolean doInBackground(Schedule... params) {
            try {
                TransactionFactory factory = new TransactionFactory(userModel);
                factory.<Schedule, Void>getTransaction("schedule_transaction")
                        .doPost(currentSchedule);
            } catch (Exception e) {
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            if (!success) {
                // 0: no status
                currentSchedule.setAttendingStatus(0);
                statusListener.onAttendanceMarkingFailed();
            } else {
                statusListener.onAttendanceMarked(currentSchedule);
            }
        }
    }

    void checkSessionNotNull() {
        Preconditions.assertSecured(SessionManager.get(context).getActiveUser(),
                "Must call \"login\" on Solvora first");
    }
}
