package unnamed;

/**
 * A read preference whose string form is taken from a wrapped object.
 *
 */
public class DelegatingReadPreference extends ReadPreference {
    private DbDocument readPreference;

    public DelegatingReadPreference(DbDocument readPreference) {
        this.readPreference = readPreference;
    }

    public DbDocument getReadPreference() {
        return readPreference;
    }

    @Override
    public String toString() {
        return getReadPreference().toString();
    }
}
