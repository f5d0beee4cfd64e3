/*
 * Wrapper that Gson fills from the trips answer; tripList stays null when the answer lacks it.
 */
package in.solvora.io.models;

import java.util.List;

/**
 * The employee's trips, as the server sends them.
 */
public class TripCollection {

    private List<TripModel> tripList;

    public List<TripModel> getTripList() {
        return tripList;
    }
}
