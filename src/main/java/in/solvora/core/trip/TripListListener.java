/*
 * Receives a downloaded list of trips, or notice that the download failed.
 */
package in.solvora.core.trip;

import in.solvora.io.models.TripModel;

import java.util.List;

public interface TripListListener {
    void onTripsDownloaded(List<TripModel> tripModelList);

    void onDownloadFailed();
}
