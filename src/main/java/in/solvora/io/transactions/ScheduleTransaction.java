/*
 * Reads and writes the signed-in user's schedule at the same schedule path. The server picks the
 * schedule from the Emp-Id header, so doGet ignores its input.
 */
package in.solvora.io.transactions;

import in.solvora.io.models.Schedule;
import in.solvora.io.models.UserModel;

import java.io.IOException;

/**
 * Downloads the user's schedule for the day, and posts its attending status.
 */
class ScheduleTransaction extends HttpTransaction<Schedule, Schedule> {

    ScheduleTransaction(UserModel user) {
        super(user);
    }

    @Override
    public Schedule doGet(Schedule input) throws IOException {
        return GSON.fromJson(execute(request("schedule")), Schedule.class);
    }

    @Override
    public Schedule doPost(Schedule schedule) throws IOException {
        // The whole schedule goes as JSON, attendingStatus included; the answer body is dropped
        // and null is returned.
        execute(request("schedule").post(json(schedule)));
        return null;
    }
}
