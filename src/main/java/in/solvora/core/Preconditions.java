package in.solvora.core;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

/**
 * Simple static methods to be called at the start of your own methods to verify
 * correct arguments and state.
 */
@SuppressWarnings("WeakerAccess")
public final class Preconditions {

    /**
     * Holds static helpers only. The constructor throws, so even reflective instantiation fails.
     */
    private Preconditions() {
        throw new AssertionError("No instances");
    }


    /**
     * Asserts that the supplied argument is not null. If it is, {@link
     * NullPointerException} is thrown.
     *
     * @param value        The value to check
     * @param errorMessage The exception message to use if the check fails
     *
     * @throws NullPointerException If value is null
     */
    public static void assertNotNull(@Nullable Object value, @NonNull String errorMessage) {
        if (value == null) {
            throw new NullPointerException(errorMessage);
        }
    }


    /**
     * Both null and "" fail, and both raise NullPointerException rather than
     * IllegalArgumentException.
     */
    public static void assertNonEmpty(@Nullable String value, @NonNull String errorMessage) {
        if (TextUtils.isEmpty(value)) {
            throw new NullPointerException(errorMessage);
        }
    }

    /**
     * Same null test as assertNotNull, but raises SecurityException. This marks a missing session
     * rather than a bad argument.
     */
    public static void assertSecured(@Nullable Object value, @NonNull String errorMessage) {
        if (value == null) {
            throw new SecurityException(errorMessage);
        }
    }

}
