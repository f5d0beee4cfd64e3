/*
 * Sends a trip through the transaction named trip_transaction and turns a non-empty response into
 * an IllegalStateException.
 */
package in.solvora.core.trip;

import in.solvora.io.models.TripModel;
import in.solvora.io.models.UserModel;
import in.solvora.io.transactions.TransactionFactory;

import java.io.IOException;

class TripInteractor implements ITripInteractor {

    private UserModel userModel;

    public TripInteractor(UserModel userModel) {
        this.userModel = userModel;
    }

    @Override
    public TripModel markTripStatus(TripModel tripModel) throws IOException {
        // a non-empty response means the status could not be marked
        String response = (String) new TransactionFactory(userModel).getTransaction("trip_transaction").doGet(tripModel);
        if (!response.isEmpty()) {
            throw new IllegalStateException("Already Boarded!");
        }
        // On an empty response the same object that was passed in is returned unchanged.
        return tripModel;
    }
}
