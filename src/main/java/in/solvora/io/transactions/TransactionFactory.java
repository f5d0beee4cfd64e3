/*
 * Maps a transaction name to a new transaction bound to either a user or a config. The login reads
 * only config, the others read only user, and each constructor leaves the other field null.
 */
package in.solvora.io.transactions;

import in.solvora.io.models.UserModel;

/**
 * Builds the transactions of a signed-in user, or, from a client's config, the login.
 */
public class TransactionFactory {

    private final UserModel user;
    private final ConfigResult config;

    public TransactionFactory(UserModel user) {
        this.user = user;
        this.config = null;
    }

    public TransactionFactory(ConfigResult config) {
        this.user = null;
        this.config = config;
    }

    @SuppressWarnings("unchecked")
    public <I, O> Transaction<I, O> getTransaction(String name) {
        switch (name) {
            case "credential_transaction":
                return (Transaction<I, O>) new CredentialTransaction(config);
            case "session_validator":
                return (Transaction<I, O>) new SessionValidator(user);
            case "trip_transaction":
                return (Transaction<I, O>) new TripTransaction(user);
            case "schedule_transaction":
                return (Transaction<I, O>) new ScheduleTransaction(user);
            case "location_transaction":
                return (Transaction<I, O>) new LocationTransaction(user);
            case "help_transaction":
                return (Transaction<I, O>) new HelpTransaction(user);
            default:
                throw new IllegalArgumentException("No transaction " + name);
        }
    }
}
