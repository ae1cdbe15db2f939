package util;

/** Starts a query whose IN list is filled with placeholders afterwards. */
public final class QueryBuilder {
    public static StringBuilder startBuilder(String start) {
        return new StringBuilder(start);
    }
}
