/*
 * Holds the name/value pairs of one event and prints them as "name {k=v, k=v}".
 */
package app.analytics;

/**
 * The details of one analytics event. Entries alternate name and value.
 */
public final class AnalyticsEvent {

    final Object[] entries;
    String name;

    public AnalyticsEvent(Object... entries) {
        this.entries = entries;
    }

    @Override
    public String toString() {
        // name must be set first, as logEvent does; a null name makes the StringBuilder
        // constructor throw.
        final StringBuilder b = new StringBuilder(name);
        // Steps through the entries by pairs: with name "Tap" and entries ("a","b","c") only a=b
        // is taken, giving "Tap {a=b}", and a lone trailing entry is dropped.
        for (int i = 0; i + 1 < entries.length; i += 2) {
            b.append(i == 0 ? " {" : ", ").append(entries[i]).append('=').append(entries[i + 1]);
        }
        return entries.length > 1 ? b.append('}').toString() : b.toString();
    }
}
