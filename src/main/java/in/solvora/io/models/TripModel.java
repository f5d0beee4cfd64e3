/*
 * Trip data from the server, with time checks against the device clock. Only empStatus changes
 * after download, and clone gives a copy that can be changed apart from the object it was taken
 * from.
 */
package in.solvora.io.models;

/**
 * One trip of the employee. Times are epoch milliseconds; empStatus is the employee's status on
 * the trip: waiting, boarded or reached.
 */
public class TripModel implements Cloneable {

    private String id;
    private String cabCode;
    private long startTime;
    private long endTime;
    private String empStatus;

    public String getId() {
        return id;
    }

    public String getCabCode() {
        return cabCode;
    }

    /**
     * A trip counts as started from startTime inclusive and as ended only after endTime. With
     * start 1000 and end 2000, the trip is trackable at 1000 and at 2000, and not at 2001.
     */
    public boolean isTripStarted() {
        return System.currentTimeMillis() >= startTime;
    }

    public boolean isTripTimeEnded() {
        return System.currentTimeMillis() > endTime;
    }

    /**
     * The cab is on its way: the trip has started and not yet ended.
     */
    public boolean isValidToTrack() {
        return isTripStarted() && !isTripTimeEnded();
    }

    public String getEmpStatus() {
        return empStatus;
    }

    public void setEmpStatus(String empStatus) {
        this.empStatus = empStatus;
    }

    @Override
    public TripModel clone() {
        try {
            // All fields are strings and longs, so the shallow copy from Object.clone shares
            // nothing that can change. The class implements Cloneable, so the catch is not
            // reached.
            return (TripModel) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
