/*
 * Downloads the trip list for the given user in the background and delivers it, or a failure, to a
 * TripListListener on the UI thread.
 */
package in.solvora.core.bgtasks;

import android.os.AsyncTask;
import android.support.annotation.NonNull;

import in.solvora.core.trip.TripListListener;
import in.solvora.io.models.TripCollection;
import in.solvora.io.models.TripModel;
import in.solvora.io.models.UserModel;
import in.solvora.io.transactions.TransactionFactory;

import java.util.List;

public class TripsTask extends AsyncTask<Void,Void,Boolean> {

    private UserModel userModel;
    private TripListListener listListener;
    private List<TripModel> tripsLists;

    public TripsTask(@NonNull UserModel userModel, @NonNull TripListListener listListener){
        this.userModel = userModel;
        this.listListener = listListener;
    }

    @Override
    protected Boolean doInBackground(Void... params) {

        try{

            TransactionFactory factory = new TransactionFactory(userModel);

            TripCollection collection = factory.<Void, TripCollection>getTransaction("trip_transaction").doGet(null);
            // If the transaction returns a null collection, this line throws and the catch below
            // turns it into a failed download.
            tripsLists = collection.getTripList();

        }catch (Exception e){
            // Every exception, I/O or not, is reported the same way through onDownloadFailed, with
            // no list passed on.
            return false;
        }

        return true;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        super.onPostExecute(success);

        if(success){
            listListener.onTripsDownloaded(tripsLists);
        }else {
            listListener.onDownloadFailed();
        }
    }
}
