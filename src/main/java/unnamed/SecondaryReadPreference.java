/*
 * Read preference whose only behavior is a fixed string form; its constructor is package-private.
 */
package unnamed;

/**
 * Secondary read preference.
 *
 */
public class SecondaryReadPreference extends ReadPreference {
    SecondaryReadPreference() {
    }


    @Override
    public String toString() {
        return "ReadPreference.SECONDARY";
    }
}
