package com.allerio.android.utils.string;

/**
 * Escaping helpers for text read from feeds.
 */
public class StringEscapeUtils {

    /**
     * Turns the five XML entities (&amp;amp; &amp;lt; &amp;gt; &amp;quot; &amp;apos;) and numeric
     * character references (&amp;#38; &amp;#x26;) back into characters. Other text, including
     * unknown entities, is left as it is. Null gives null.
     */
    public static String unescapeXml(String s) {
        if (s == null || s.indexOf('&') < 0) {
            return s;
        }
        StringBuilder sb = new StringBuilder(s.length());
        int i = 0;
        while (i < s.length()) {
            char c = s.charAt(i);
            int semi = c == '&' ? s.indexOf(';', i + 1) : -1;
            if (semi > i + 1) {
                String entity = s.substring(i + 1, semi);
                String replacement = null;
                if (entity.equals("amp")) {
                    replacement = "&";
                } else if (entity.equals("lt")) {
                    replacement = "<";
                } else if (entity.equals("gt")) {
                    replacement = ">";
                } else if (entity.equals("quot")) {
                    replacement = "\"";
                } else if (entity.equals("apos")) {
                    replacement = "'";
                } else if (entity.startsWith("#")) {
                    try {
                        int codePoint = entity.startsWith("#x") || entity.startsWith("#X")
                                ? Integer.parseInt(entity.substring(2), 16)
                                : Integer.parseInt(entity.substring(1));
                        replacement = new String(Character.toChars(codePoint));
                    } catch (IllegalArgumentException e) {
                        replacement = null;
                    }
                }
                if (replacement != null) {
                    sb.append(replacement);
                    i = semi + 1;
                    continue;
                }
            }
            sb.append(c);
            i++;
        }
        return sb.toString();
    }
}
