/*
 * Handles both trip calls through GET: a null trip downloads the list, and a given trip sends its
 * id and empStatus to trip_status.
 */
package in.solvora.io.transactions;

import in.solvora.io.models.TripCollection;
import in.solvora.io.models.TripModel;
import in.solvora.io.models.UserModel;

import java.io.IOException;

/**
 * Without a trip, downloads the user's trips as a {@link TripCollection}. With a trip, marks the
 * user's status on it as the trip holds it, and returns the server's answer: empty once marked.
 */
class TripTransaction extends HttpTransaction<TripModel, Object> {

    TripTransaction(UserModel user) {
        super(user);
    }

    @Override
    public Object doGet(TripModel trip) throws IOException {
        if (trip == null)
            return GSON.fromJson(execute(request("trips")), TripCollection.class);
        // The status sent is whatever empStatus the model holds at the call. For example, trip T1
        // holding boarded requests trip_status?trip=T1&status=boarded, and the raw body is
        // returned.
        return execute(request(url("trip_status").addQueryParameter("trip", trip.getId())
                .addQueryParameter("status", trip.getEmpStatus())));
    }
}
