/*
 * Receives a status mark's result: the updated trip, or one of the error codes declared here.
 */
package in.solvora.core.trip;

import in.solvora.io.models.TripModel;

public interface TripStatusListener {
    void onTripMarkingFailed(int errorCode);

    void onStatusMarked(TripModel tripModel);

    int ERROR_TRIP_INACTIVE = 401;
    int ERROR_TRIP_NOT_STARTED = 402;
    int ERROR_TRIP_COMPLETED = 403;
    int ERROR_NETWORK_CONNECTION = 404;
    int ERROR_ALREADY_MARKED = 405;
}
