/*
 * Receives the outcome of a schedule download, the schedule or a failure.
 */
package in.solvora.core.schedule;

import in.solvora.io.models.Schedule;

public interface ScheduleDownloadListener {

    void onScheduleDownload(Schedule schedule);

    void onDownloadFailed();
}
