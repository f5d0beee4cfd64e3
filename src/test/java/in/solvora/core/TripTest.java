/*
 * Checks trip download and status marking through Solvora and SolvoraTrip against the test server,
 * whose three trips for E100 are T1 under way, T2 ended and T3 not yet started. It covers stored
 * marks, the refusal codes given to onTripMarkingFailed, and failures without a server or without
 * a session.
 */
package in.solvora.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import in.solvora.core.trip.SolvoraTrip;
import in.solvora.io.models.TripModel;

import org.junit.Test;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class TripTest extends ServerTest {

    /** The logged-in employee's trips by id. */
    private Map<String, TripModel> downloadTrips() throws Exception {
        Calls calls = new Calls();
        Solvora.downloadTrips(calls);
        await(calls, 1);
        Map<String, TripModel> trips = new HashMap<>();
        for (TripModel trip : calls.trips) trips.put(trip.getId(), trip);
        return trips;
    }

    private Calls mark(TripModel trip, String status) throws Exception {
        Calls calls = new Calls();
        SolvoraTrip solvoraTrip = new SolvoraTrip(app, trip, calls);
        // Any status other than waiting or boarded marks reached.
        if (status.equals("waiting")) solvoraTrip.markWaiting();
        else if (status.equals("boarded")) solvoraTrip.markBoarded();
        else solvoraTrip.markReached();
        await(calls, 1);
        return calls;
    }

    @Test
    public void downloadGivesTheEmployeesOwnTrips() throws Exception {
        // As an app does, the trips are asked for from the login callback.
        Solvora.init(app, "demo-api-token");
        final Calls download = new Calls();
        // onAuthSuccess is overridden without recording anything, so only the download's events
        // are checked.
        Solvora.login("E100", "secret", new Calls() {
            @Override
            public void onAuthSuccess(String empId) {
                Solvora.downloadTrips(download);
            }
        });
        // Waiting on download also covers the login, since the download starts only after the
        // login succeeded.
        await(download, 1);
        assertEquals(Arrays.asList("trips"), download.events);
        Map<String, TripModel> trips = downloadTrips();

        assertEquals(3, trips.size());
        TripModel underWay = trips.get("T1");
        assertEquals("KA01AB1234", underWay.getCabCode());
        // T1 is trackable by its own time window, and its status is null before any mark.
        assertTrue(underWay.isValidToTrack());
        assertNull(underWay.getEmpStatus());
        assertTrue(trips.get("T2").isTripTimeEnded());
        assertFalse(trips.get("T3").isTripStarted());
    }

    @Test
    public void markedStatusReachesTheServer() throws Exception {
        login("E100", "secret");
        Calls boarded = mark(downloadTrips().get("T1"), "boarded");
        assertEquals(Arrays.asList("marked"), boarded.events);
        assertEquals("boarded", boarded.trip.getEmpStatus());
        // A fresh download shows the mark was stored on the server, not only set on the local
        // copy.
        assertEquals("boarded", downloadTrips().get("T1").getEmpStatus());

        // Reached is the step after boarded, and is marked without any failure first.
        Calls reached = mark(boarded.trip, "reached");
        assertEquals(Arrays.asList("marked"), reached.events);
        assertEquals("reached", downloadTrips().get("T1").getEmpStatus());
    }

    @Test
    public void statusAlreadyHeldIsRefused() throws Exception {
        login("E100", "secret");
        TripModel stale = downloadTrips().get("T1");
        // The stale copy keeps a null status while the server now holds boarded.
        mark(stale, "boarded");

        // The server holds a later status than this copy knows.
        assertEquals(Arrays.asList("marking failed 405"), mark(stale, "waiting").events);
        // The local checks answer at once, and nothing is sent.
        TripModel reached = downloadTrips().get("T1");
        reached.setEmpStatus("reached");
        assertEquals(Arrays.asList("marking failed 405"), mark(reached, "reached").events);
        // The server still holds boarded, so the reached mark was never applied.
        assertEquals("boarded", downloadTrips().get("T1").getEmpStatus());
        assertEquals(Arrays.asList("marking failed 405"), mark(reached, "boarded").events);
        assertEquals(Arrays.asList("marking failed 405"), mark(reached, "waiting").events);
    }

    @Test
    public void tripsOutsideTheirTimeAreRefused() throws Exception {
        login("E100", "secret");
        Map<String, TripModel> trips = downloadTrips();

        // T3 has not started: waiting is refused with 402 and boarded with 401.
        assertEquals(Arrays.asList("marking failed 402"), mark(trips.get("T3"), "waiting").events);
        assertEquals(Arrays.asList("marking failed 401"), mark(trips.get("T3"), "boarded").events);
        // T2 has ended, so waiting and reached both get 403.
        assertEquals(Arrays.asList("marking failed 403"), mark(trips.get("T2"), "waiting").events);
        assertEquals(Arrays.asList("marking failed 403"), mark(trips.get("T2"), "reached").events);
    }

    @Test
    public void noServerOrNoSessionFails() throws Exception {
        login("E100", "secret");
        TripModel trip = downloadTrips().get("T1");
        noServer();

        Calls download = new Calls();
        Solvora.downloadTrips(download);
        await(download, 1);
        // Without a server, the download ends in onDownloadFailed and a mark ends in
        // onTripMarkingFailed with 404.
        assertEquals(Arrays.asList("download failed"), download.events);
        assertEquals(Arrays.asList("marking failed 404"), mark(trip, "boarded").events);

        // After logout, even a trip downloaded earlier cannot be wrapped: the constructor throws
        // SecurityException.
        Solvora.logout();
        try {
            new SolvoraTrip(app, trip, new Calls());
            fail();
        } catch (SecurityException expected) {
        }
    }
}
