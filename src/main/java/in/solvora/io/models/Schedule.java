/*
 * The day's schedule as Gson fills it from the server. Only the attending status can change, and
 * ScheduleTransaction posts the whole object back.
 */
package in.solvora.io.models;

/**
 * The employee's schedule for the day. attendingStatus: 1 attending, -1 not attending, 0 none.
 */
public class Schedule {

    private String purpose;
    private String time;
    private int attendingStatus;

    public String getPurpose() {
        return purpose;
    }

    public String getTime() {
        return time;
    }

    public int getAttendingStatus() {
        return attendingStatus;
    }

    public void setAttendingStatus(int attendingStatus) {
        this.attendingStatus = attendingStatus;
    }
}
