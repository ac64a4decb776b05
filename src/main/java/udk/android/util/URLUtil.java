/*
 * Extracts the raw, undecoded value of one query parameter from a URL string.
 */
package udk.android.util;

public class URLUtil {

    public static String getParameterValue(String targetUrl, String param) {
        int index = targetUrl.indexOf(param + "=");
        // A match of "name=" counts only at the very start or right after '?' or '&', so looking
        // up id in "?pid=3&id=5" skips pid and returns "5".
        while (index >= 0) {
            boolean isParameterUrl = false;
            if (index == 0) {
                isParameterUrl = true;
            } else {
                char parameterDef = targetUrl.charAt(index - 1);
                if (parameterDef == '&' || parameterDef == '?') {
                    isParameterUrl = true;
                }
            }
            if (isParameterUrl) {
                int startIndex = index + param.length() + 1;
                // The value runs to the next '&' or to the end of the string; null means no
                // qualifying match.
                int endIndex = targetUrl.indexOf("&", startIndex);
                if (endIndex < 0) {
                    endIndex = targetUrl.length();
                }
                return targetUrl.substring(startIndex, endIndex);
            }
            index = targetUrl.indexOf(param + "=", index + 1);
        }
        return null;
    }

}
