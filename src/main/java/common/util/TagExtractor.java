package common.util;

public class TagExtractor {
    /**
     * The text between the first start and the next end after it, or "" when either is absent.
     */
    public String extractBetween(String text, String start, String end) {
        int from = text.indexOf(start);
        if (from < 0) return "";
        from += start.length();
        int to = text.indexOf(end, from);
        return to < 0 ? "" : text.substring(from, to);
    }
}
