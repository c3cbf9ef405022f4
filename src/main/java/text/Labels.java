package text;

public final class Labels {
    /**
     * A builder that starts with the given text, for the callers that append to it.
     */
    public static StringBuilder prefix(String s) {
        return new StringBuilder(s);
    }
}
