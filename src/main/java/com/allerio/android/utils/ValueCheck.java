package com.allerio.android.utils;

import java.util.HashMap;

/**
 * A set of static checker methods that check various data formats for validity.
 * This also includes methods to assign default values in cases where the value
 * being checked is deemed to be invalid for the context in which it is
 * intended.
 * 
 */
public class ValueCheck {

    /**
     * Checks a string value for null values returning the supplied default
     * value in its place.
     * 
     * @param suspectValue
     *            input string to check
     * @param defaultValue
     *            value to replace it with if its null.
     * @return will return the same input value if the value is not null.
     */
    public static String checkForNull(String suspectValue, String defaultValue) {
        // Returns suspectValue unchanged when it is non-null. defaultValue may itself be null and
        // is then returned as null.
        return suspectValue != null ? suspectValue : defaultValue;
    }

    /**
     * Checks a double value for null values will replace them with a supplied
     * default value.
     * 
     * @param suspectValue
     *            input value that should be hte value if it is not null
     * @param defaultValue
     *            value to replace it with it its null.
     * @return if the {@link suspectValue} is null you should return
     *         {@link defaultValue}
     */
    public static Double checkForNull(Double suspectValue, Double defaultValue) {
        // Same rule for Double. Nothing is unboxed, so nulls pass straight through.
        return suspectValue != null ? suspectValue : defaultValue;
    }

    /**
     * Checks a Integer value for null values will replace them with a supplied
     * default value.
     * 
     * @param suspectValue
     *            input value that should be hte value if it is not null
     * @param defaultValue
     *            value to replace it with it its null.
     * @return if the {@link suspectValue} is null you should return
     *         {@link defaultValue}
     */
    public static Integer checkForNull(Integer suspectValue, Integer defaultValue) {
        // Same rule for Integer.
        return suspectValue != null ? suspectValue : defaultValue;
    }

    /**
     * For double string value will try to conver them to double value will
     * return the default value in cases when its unable to convert it to
     * {@link Double}. If the {@link value} is null will return the value
     * of the {@link defaultValue}.
     * 
     * @param value
     *            the string that holds the double value
     * @param defaultValue
     *            the value you want to replace the erronous value with
     * @return the parsed value or {@link defaultValue} if parsing fails
     */
    public static double tryDouble(String value, Double defaultValue) {
        double returnValue;
        try {
            // parseDouble ignores surrounding whitespace and throws on null, and both errors are
            // caught. " 3.5" gives 3.5, while null or "abc" gives defaultValue.
            returnValue = Double.parseDouble(value);
        } catch (Exception e) {
            // defaultValue is unboxed here, so it must be non-null whenever parsing can fail.
            returnValue = defaultValue;
        }
        return returnValue;
    }

    /**
     * For long string value will try to convert them to long value will return
     * the default value in cases when its unable to convert it to Long.
     * 
     * @param value
     *            a string value that should contain a long value
     * @param defaultValue
     *            the alternative value to give back to the caller
     * @return the long value for the input string representation or
     *         {@link defaultValue} if anything goes wrong.
     */
    public static long tryLong(String value, long defaultValue) {
        long rValue = defaultValue;
        try {
            // Unlike parseDouble, parseLong rejects whitespace, decimals and values beyond
            // Long.MAX_VALUE. " 42", "4.2" and "9223372036854775808" all give defaultValue.
            rValue = Long.parseLong(value);
        } catch (Exception e) {

        }
        return rValue;
    }

    /**
     * Checks a string to see if it holds any content. the string passes the
     * validity check as long as it's not null and it as more than zero
     * characters in it.
     * 
     * @param val
     *            the String to check
     * @return true if not empty and not null
     */
    public static boolean hasContent(String val) {
        // A string of spaces counts as content: " " returns true.
        return val != null && val.length() > 0;
    }

    /**
     * Checks a HashMap to see if it holds any content and isnt null.
     * 
     * @param val
     *            the HashMap to check
     * @return true if not null and has at least one entry
     */
    public static boolean hasContent(HashMap<?, ?> val) {
        // An empty map returns false.
        return val != null && val.size() > 0;
    }
}
