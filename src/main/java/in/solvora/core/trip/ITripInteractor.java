/*
 * Contract for sending a trip's new status to a backend, allowing I/O failures.
 */
package in.solvora.core.trip;

import in.solvora.io.models.TripModel;

import java.io.IOException;

interface ITripInteractor {

    TripModel markTripStatus(TripModel tripModel) throws IOException;
}
