/*
 * Holds the login form's emp id and password; Gson writes both fields into the JSON body that
 * CredentialTransaction posts.
 */
package in.solvora.io.models;

/**
 * Emp id and password, posted to the server's login.
 */
public class Credential {

    private String username;
    private String password;

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
