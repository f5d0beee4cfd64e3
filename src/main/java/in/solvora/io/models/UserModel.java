/*
 * The signed-in user, as read from the login answer or rebuilt from the stored account; toBundle
 * and fromAccount form a pair around AccountManager storage.
 */
package in.solvora.io.models;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Bundle;

/**
 * The signed-in employee, as the server's login answers it. The session token is kept as the
 * account's password, and the other fields as its user data.
 */
public class UserModel {

    /**
     * Shared key for the name in the account's user data, used by both toBundle and fromAccount.
     */
    private static final String KEY_NAME = "name";

    private String empId;
    private String passwordToken;
    private String name;

    public String getEmpId() {
        return empId;
    }

    public String getPasswordToken() {
        return passwordToken;
    }

    /**
     * The user data of the account, with string values only.
     */
    public Bundle toBundle() {
        // Emp id and token are left out because fromAccount reads them from the account name and
        // password.
        Bundle bundle = new Bundle();
        bundle.putString(KEY_NAME, name);
        return bundle;
    }

    /**
     * Rebuilds the user stored by SessionManager: the account's name is the emp id and its
     * password the session token.
     */
    public static UserModel fromAccount(Account account, AccountManager manager) {
        UserModel user = new UserModel();
        user.empId = account.name;
        user.passwordToken = manager.getPassword(account);
        // getUserData gives null for a key that was never stored, which leaves name null.
        user.name = manager.getUserData(account, KEY_NAME);
        return user;
    }
}
