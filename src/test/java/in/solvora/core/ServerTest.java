/*
 * Base for the library's Robolectric tests. Each test gets a fresh server whose URL goes into
 * solvora.server, fresh Solvora and SessionManager singletons, and helpers that wait for callbacks
 * by pumping the main looper. Calls implements every listener and records one event string per
 * callback, so tests compare whole event lists.
 */
package in.solvora.core;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import in.solvora.core.schedule.ScheduleDownloadListener;
import in.solvora.core.schedule.ScheduleStatusListener;
import in.solvora.core.sos.HelpCallback;
import in.solvora.core.trip.TripListListener;
import in.solvora.core.trip.TripStatusListener;
import in.solvora.io.models.Schedule;
import in.solvora.io.models.TripModel;
import in.solvora.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Starts the stand-in server for each test and clears the singletons that Robolectric keeps
 * between tests. Calls records every callback the library makes.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {

    protected StubServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        server = new StubServer(0);
        // HttpTransaction reads this property on every request, so all calls in the test go to
        // this server.
        System.setProperty("solvora.server", server.url());
        // The singletons are static instance fields that survive between tests in the same
        // process; clearing them lets init run again.
        clear(Solvora.class, "instance");
        clear(SessionManager.class, "instance");
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        // Stopped after each test; the next test starts its own server.
        server.stop();
    }

    protected static void clear(Class<?> type, String name) throws Exception {
        // The field name must match the class exactly, or this throws NoSuchFieldException.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    protected static void noServer() {
        // Only later requests are affected, and the tests expect them to fail as network errors.
        System.setProperty("solvora.server", "http://localhost:1/");
    }

    /** Runs the main looper, as the app's main thread would, until count callbacks came. */
    protected static void await(Calls calls, int count) throws InterruptedException {
        // Runs at most 1000 rounds of idle plus a 10 ms sleep, about 10 seconds, before the
        // assertion fails and lists the events seen. idle runs the tasks posted to the main
        // thread.
        for (int i = 0; i < 1000 && calls.events.size() < count; i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("callbacks " + calls.events, calls.events.size() >= count);
    }

    protected Calls login(String empId, String password) throws InterruptedException {
        // init runs on every login, so a second login in one test needs the Solvora instance
        // cleared first, or init throws IllegalStateException.
        Solvora.init(app, "demo-api-token");
        Calls calls = new Calls();
        Solvora.login(empId, password, calls);
        await(calls, 1);
        return calls;
    }

    protected static class Calls implements AuthCallBack, TripListListener, TripStatusListener,
            ScheduleDownloadListener, ScheduleStatusListener, HelpCallback,
            VehicleLocator.VehicleListener {
        /**
         * A CopyOnWriteArrayList, so await can read the size while a callback on another thread
         * adds to it.
         */
        final List<String> events = new CopyOnWriteArrayList<>();
        List<TripModel> trips;
        TripModel trip;
        Schedule schedule;
        double[] location;
        float course;

        public void onAuthSuccess(String empId) { events.add("success " + empId); }
        public void onAuthFailure() { events.add("failure"); }
        public void onNetworkError() { events.add("network"); }
        public void onTokenError() { events.add("token"); }
        public void onTripsDownloaded(List<TripModel> list) { trips = list; events.add("trips"); }
        public void onDownloadFailed() { events.add("download failed"); }
        public void onTripMarkingFailed(int code) { events.add("marking failed " + code); }
        public void onStatusMarked(TripModel model) { trip = model; events.add("marked"); }
        public void onScheduleDownload(Schedule s) { schedule = s; events.add("schedule"); }
        public void onAttendanceMarked(Schedule s) { schedule = s; events.add("attendance"); }
        public void onAttendanceMarkingFailed() { events.add("attendance failed"); }
        public void onAlertRaised() { events.add("alert raised"); }
        public void onAlertFailed() { events.add("alert failed"); }
        public void onConnectionError() { events.add("connection"); }
        public void onLocationError() { events.add("location error"); }

        /**
         * Keeps the last location and course for the test to read.
         */
        public void onLocationReceived(double[] latLng, float course) {
            location = latLng;
            this.course = course;
            events.add("location");
        }
    }
}
