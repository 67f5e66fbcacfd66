package quatetia;

/**
 * String helpers.
 */
public class StringUtils {

    /**
     * The text without any of the given characters at its start or end.
     */
    public static String trimChars(String text, String chars) {
        int start = 0;
        int end = text.length();
        while (start < end && chars.indexOf(text.charAt(start)) >= 0) {
            start++;
        }
        while (end > start && chars.indexOf(text.charAt(end - 1)) >= 0) {
            end--;
        }
        return text.substring(start, end);
    }
}
