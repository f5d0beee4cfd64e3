/*
 * Robolectric tests of the vehicle locator, which polls a cab's position at a set interval and
 * hands each result or error to its update listener until stopped. The tests drive polling by
 * advancing the main looper's clock, and also check that a missing cab, a missing server and a
 * missing session are each reported.
 */
package in.solvora.core;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.app.AppCompatActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

public class VehicleLocatorTest extends ServerTest {

    private AppCompatActivity activity() {
        return Robolectric.buildActivity(AppCompatActivity.class).get();
    }

    /**
     * Starts updates for one cab, waits for the first listener event, then stops; used where only
     * the first event matters.
     */
    private Calls follow(String cabCode) throws Exception {
        Calls calls = new Calls();
        VehicleLocator locator = Solvora.getVehicleLocator(activity())
                .setUpdateListener(calls).setPollInterval(1000);
        locator.startLocationUpdates(cabCode);
        await(calls, 1);
        locator.stopLocationUpdates();
        return calls;
    }

    @Test
    public void locatorPollsTheCabUntilStopped() throws Exception {
        login("E100", "secret");
        Calls calls = new Calls();
        VehicleLocator locator = Solvora.getVehicleLocator(activity())
                .setUpdateListener(calls).setPollInterval(1000);
        locator.startLocationUpdates("KA01AB1234");
        await(calls, 1);

        // The cab runs from 12.9716, 77.5946 towards 12.9141, 77.6412: south-east.
        assertTrue(calls.location[0] <= 12.9716 && calls.location[0] >= 12.9141);
        assertTrue(calls.location[1] >= 77.5946 && calls.location[1] <= 77.6412);
        // The cab moves 0.0575 degrees south and 0.0466 east, so the bearing is 180 -
        // atan(0.0466/0.0575) ≈ 180 - 39 = 141 degrees from north, allowing 1 degree either way.
        assertEquals(141, calls.course, 1);

        // Advancing the looper by one poll interval lets the second poll run.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
        await(calls, 2);
        locator.stopLocationUpdates();
        // After stopping, the test runs five more intervals, sleeps to let any late response
        // arrive, and then idles again. Any poll left running would then show as a third event.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(5000));
        Thread.sleep(200);
        shadowOf(getMainLooper()).idle();
        assertEquals(2, calls.events.size());
    }

    @Test
    public void unknownCabNoServerOrNoSessionFails() throws Exception {
        login("E100", "secret");
        assertEquals("location error", follow("NO-SUCH-CAB").events.get(0));
        noServer();
        assertEquals("connection", follow("KA01AB1234").events.get(0));

        // Without a session, asking for a locator must throw SecurityException.
        Solvora.logout();
        try {
            Solvora.getVehicleLocator(activity());
            fail();
        } catch (SecurityException expected) {
        }
    }
}
