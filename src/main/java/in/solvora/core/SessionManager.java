package in.solvora.core;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import in.solvora.io.models.UserModel;

/**
 * Provides functionality to manage signed-in user sessions. Extends user model
 * methods for managing solvora core sessions
 */
@SuppressWarnings("WeakerAccess")
public class SessionManager {

    /**
     * Account type under which the session is stored. addAccountExplicitly only succeeds for a
     * type whose authenticator belongs to the app.
     */
    public static final String ACCOUNT_TYPE = "in.mtap.iincube.solvora.core.account";
    private static SessionManager instance;
    private final Context context;
    private final String accountType;
    @Nullable
    private final AccountManager providedAccManager;
    /**
     * Cache of the active user. Null means getActiveUser reloads it from AccountManager.
     */
    private UserModel signedInUser;

    /**
     * Tests can supply their own account type and AccountManager. Null falls back to the system
     * AccountManager.
     */
    @VisibleForTesting
    SessionManager(Context context, String accountType, @Nullable AccountManager accountManager) {
        this.context = context;
        this.accountType = accountType;
        this.providedAccManager = accountManager;
    }


    /**
     * Returns the singleton instance of {@link SessionManager}. Every call of this method
     * return same instance of session manager
     *
     * @param context : Application context. Must be Non-null
     * @return SessionManager
     */
    public static SessionManager get(Context context) {
        // The first caller's context is kept for the whole process and later contexts are ignored,
        // so pass the application context.
        if (instance == null)
            instance = new SessionManager(context);
        return instance;
    }

    private SessionManager(Context context) {
        this(context, ACCOUNT_TYPE, null);
    }

    private AccountManager getAccountManager() {
        return providedAccManager != null ? providedAccManager : AccountManager.get(context);
    }


    private Account getActiveAccount() {
        final Account[] accounts = getAccountManager().getAccountsByType(accountType);
        // Only the first account of this type counts as the session. addUserAccount keeps the
        // number of such accounts to at most one.
        if (accounts.length > 0) return accounts[0];
        else return null;
    }

    /**
     * Adds the signed in user as the account of this account type. Only one user
     * can be added at a time
     *
     * @param fromSignedInUser : user to add
     */
    public final void addUserAccount(UserModel fromSignedInUser) {
        // Only one session is allowed at a time. Call removeActiveAccount before adding a
        // different user.
        if (getActiveUser() != null)
            throw new IllegalStateException("Cannot add more than one user");

        // The account name is the emp id, and updateSession relies on this to match users.
        final Account account = new Account(fromSignedInUser.getEmpId(), accountType);
        getAccountManager()
                .addAccountExplicitly(account, fromSignedInUser.getPasswordToken(),
                        fromSignedInUser.toBundle()
                );
        signedInUser = fromSignedInUser;
        // Starts the periodic refresh alarm only after the user has been cached.
        onAccountAdded();
    }

    private void onAccountAdded() {
        SessionRefreshIntentService.scheduleSessionRefresh(context);
    }

    /**
     * Update the active account with updated user information
     *
     * @param user : updated user
     */
    @SuppressWarnings("deprecation")
    public final void updateSession(@NonNull UserModel user) {
        final Account account = getActiveAccount();
        Preconditions.assertNotNull(account, "active account == null");

        // Updates must carry the same emp id as the stored account. A different user needs remove,
        // then add.
        if (!account.name.equals(user.getEmpId())) {
            throw new IllegalArgumentException(
                    "accountName " + user.getEmpId() +
                            " doesn't matches with existing active account " + account.name
            );
        }

        final AccountManager manager = getAccountManager();
        manager.setPassword(account, user.getPasswordToken());

        Bundle accountBundle = user.toBundle();

        // AccountManager user data holds strings, so each bundle entry is copied by its string
        // value.
        for (String key : accountBundle.keySet()) {
            manager.setUserData(
                    account, key, accountBundle.getString(key)
            );
        }

        signedInUser = user;
    }

    /**
     * Removes the active account
     *
     * @return whether {@link Account} is successfully removed or not?
     */
    public final boolean removeActiveAccount() {
        final Account account = getActiveAccount();
        Preconditions.assertNotNull(account, "activeAccount == null");

        final boolean result;
        // removeAccountExplicitly exists from API 22. Older versions use the asynchronous
        // removeAccount, which is not awaited, so true is reported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            result = getAccountManager().removeAccountExplicitly(account);
        } else {
            getAccountManager().removeAccount(account, null, null);
            result = true;
        }

        // Clears the cache and cancels the refresh alarm whatever the removal result was.
        signedInUser = null;
        onAccountRemoved();
        return result;
    }

    private void onAccountRemoved() {
        SessionRefreshIntentService.cancelSessionRefresh(context);
    }

    public UserModel getActiveUser() {
        // Lazily rebuilds the user from the stored account, for example after a process restart.
        // Stays null when no account exists.
        if (signedInUser == null && getActiveAccount() != null) {
            signedInUser = UserModel.fromAccount(getActiveAccount(), getAccountManager());
        }
        return signedInUser;
    }
}
