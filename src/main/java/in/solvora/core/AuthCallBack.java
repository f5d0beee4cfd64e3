package in.solvora.core;

/**
 * Outcome callbacks for Solvora.login. An existing session reports onAuthSuccess immediately.
 */
public interface AuthCallBack {

    void onAuthSuccess(String empId);

    void onAuthFailure();

    void onNetworkError();

    void onTokenError();
}
