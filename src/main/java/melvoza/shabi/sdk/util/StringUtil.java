package melvoza.shabi.sdk.util;

public class StringUtil {
    /**
     * to judge whether the string is empty or not
     *
     * @param str
     * @return true if str is null, empty or only whitespace
     */
    public static boolean isEmpty(String str) {

        if (str == null) return true;
        int strLen = str.length();
        if (strLen == 0) {
            return true;
        }
        for (int i = 0; i < strLen; i++) {
            if (!Character.isWhitespace(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * random string generator
     * @param len
     * @return generated string
     */
    public static String generateRandomString(int len) {

        // 62 characters: lower case, upper case and digits.
        char[] chars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789".toCharArray();
        StringBuilder str = new StringBuilder();

        for (int i = 0; i < len; i++) {
            // Math.random() is in [0,1), so the index stays within 0..61. A len of zero or less
            // gives an empty string.
            char c = chars[(int) (Math.random() * chars.length)];
            str.append(c);
        }
        return str.toString();
    }
    /**
     * trim the string from the first seperator provided
     * @param location input string
     * @param seperator the element to search for
     * @return trimmed string
     */
    public static String substringBefore(String location, String seperator){
        // A null or blank input or separator returns the input unchanged, including null.
        if(isEmpty(location) || isEmpty(seperator)){
            return location;
        }
        int seperatorIdx = location.indexOf(seperator);
        // If the separator is absent, the whole string is returned. For example,
        // substringBefore("true,1000", ",") gives "true".
        if(seperatorIdx != -1){
            location = location.substring(0, seperatorIdx);
        }
        return location;
    }
    /**
     * trim the string up to and including the first seperator provided
     * @param location input string
     * @param seperator the element to search for
     * @return trimmed string
     */
    public static String substringAfter(String location, String seperator){
        // A null or blank input or separator returns the input unchanged.
        if(isEmpty(location) || isEmpty(seperator)){
            return location;
        }
        int seperatorIdx = location.indexOf(seperator);
        // If the separator is absent, the whole string is returned. For example,
        // substringAfter("true,1000", ",") gives "1000".
        if(seperatorIdx != -1){
            location = location.substring(seperatorIdx + seperator.length());
        }
        return location;
    }


}
