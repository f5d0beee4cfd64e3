/*
 * Checks schedule download and attendance marking through Solvora and SolvoraSchedule against the
 * test server. It covers the empty answer for a refused session, the failure callbacks when no
 * server answers, and the session check in the constructor.
 */
package in.solvora.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.accounts.Account;
import android.accounts.AccountManager;

import in.solvora.core.schedule.SolvoraSchedule;
import in.solvora.io.models.Schedule;
import in.solvora.io.models.UserModel;

import org.junit.Test;

import java.util.Arrays;

public class ScheduleTest extends ServerTest {

    /**
     * Each helper makes fresh Calls and waits for exactly one callback, so a test can assert the
     * whole event list.
     */
    private Calls downloadSchedule() throws Exception {
        Calls calls = new Calls();
        Solvora.downloadSchedule(calls);
        await(calls, 1);
        return calls;
    }

    private Calls mark(Schedule schedule, boolean attending) throws Exception {
        Calls calls = new Calls();
        SolvoraSchedule solvoraSchedule = new SolvoraSchedule(app, schedule, calls);
        // attending and notAttending choose the status, and the callback carries the marked
        // schedule.
        if (attending) solvoraSchedule.attending();
        else solvoraSchedule.notAttending();
        await(calls, 1);
        return calls;
    }

    @Test
    public void downloadGivesTheDaysSchedule() throws Exception {
        login("E200", "hunter2");
        // A trips download started first still answers.
        Calls trips = new Calls();
        Solvora.downloadTrips(trips);
        Schedule schedule = downloadSchedule().schedule;
        // Awaited after the schedule came, so both downloads ran at once.
        await(trips, 1);

        assertEquals("Night shift", schedule.getPurpose());
        assertEquals("21:00", schedule.getTime());
        // 0 is the day's status before any answer has been given.
        assertEquals(0, schedule.getAttendingStatus());
    }

    @Test
    public void attendanceIsStoredForTheEmployee() throws Exception {
        login("E100", "secret");
        Calls attending = mark(downloadSchedule().schedule, true);
        assertEquals(Arrays.asList("attendance"), attending.events);
        // Both the returned schedule and a new download show 1, so the server stored the mark.
        assertEquals(1, attending.schedule.getAttendingStatus());
        assertEquals(1, downloadSchedule().schedule.getAttendingStatus());

        mark(attending.schedule, false);
        // Marking the returned schedule as not attending turns the stored status to -1.
        assertEquals(-1, downloadSchedule().schedule.getAttendingStatus());
    }

    @Test
    public void noServerRefusalOrNoSessionFails() throws Exception {
        login("E100", "secret");
        Schedule schedule = downloadSchedule().schedule;

        // A session the server no longer knows is refused: the download gives no schedule.
        AccountManager manager = AccountManager.get(app);
        Account account = manager.getAccountsByType(SessionManager.ACCOUNT_TYPE)[0];
        manager.setPassword(account, "expired");
        // updateSession makes later calls carry the changed password as their token.
        SessionManager.get(app).updateSession(UserModel.fromAccount(account, manager));
        Calls refused = downloadSchedule();
        // A refusal still reaches onScheduleDownload, with a null schedule, while a network
        // failure reaches onDownloadFailed.
        assertEquals(Arrays.asList("schedule"), refused.events);
        assertNull(refused.schedule);

        noServer();
        assertEquals(Arrays.asList("download failed"), downloadSchedule().events);
        assertEquals(Arrays.asList("attendance failed"), mark(schedule, true).events);
        // The passed schedule stays at 0, so a failed mark leaves the caller's schedule unchanged.
        assertEquals(0, schedule.getAttendingStatus());

        // Without a session, the SolvoraSchedule constructor throws at once.
        Solvora.logout();
        try {
            new SolvoraSchedule(app, schedule, new Calls());
            fail();
        } catch (SecurityException expected) {
        }
    }
}
