package in.solvora.core.schedule;

import in.solvora.io.models.Schedule;

/**
 * Callback interface to update schedule status
 */

public interface ScheduleStatusListener {
    /**
     * When attendance marking successful.
     *
     * @param schedule the schedule with the marked status.
     */
    void onAttendanceMarked(Schedule schedule);

    /**
     * When attendance marking failed.
     */
    void onAttendanceMarkingFailed();
}
