/*
 * Fetches the given user's schedule off the UI thread and hands it to a ScheduleDownloadListener,
 * where success depends only on whether the request hit an IOException.
 */
package in.solvora.core.bgtasks;

import android.os.AsyncTask;

import in.solvora.core.schedule.ScheduleDownloadListener;
import in.solvora.io.models.Schedule;
import in.solvora.io.models.UserModel;
import in.solvora.io.transactions.TransactionFactory;

import java.io.IOException;

public class SchedulesTask extends AsyncTask<UserModel,Void,Boolean> {

    private ScheduleDownloadListener listener;
    private Schedule schedule;

    public SchedulesTask(ScheduleDownloadListener listener){
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(UserModel... params) {

        try{

            TransactionFactory factory = new TransactionFactory(params[0]);
            schedule = factory.<Void,Schedule>getTransaction("schedule_transaction").doGet(null);
        }catch (Exception e){
            // Only I/O errors count as failure; any other exception still returns true, so
            // onScheduleDownload can receive a null schedule.
            if(e instanceof IOException) return false;
            schedule = null;
        }

        return true;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        super.onPostExecute(success);
        if(success){
            listener.onScheduleDownload(schedule);
        }else {
            listener.onDownloadFailed();
        }
    }
}
