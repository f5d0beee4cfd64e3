/*
 * Reports whether a help alert was raised or failed.
 */
package in.solvora.core.sos;

public interface HelpCallback {

    void onAlertRaised();

    void onAlertFailed();
}
