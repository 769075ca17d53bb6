package com.selsavik.androidstdlib.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * There are currently various helper for String and arrays.
 * But it would be better to use Googles GUAVA.
 * 
 */
@Deprecated
abstract class StringUtilsExtended {

    private static final String NEXT_LINE = "\n";

    /**
     * Capitalizes a String changing the first letter to title case as per
     * {@link Character#isTitleCase(char)}.
     * No other letters are changed.
     * 
     *
     * <pre>
     * StringUtils.capitalize(null) = null
     * StringUtils.capitalize("") = ""
     * StringUtils.capitalize("cat") = "Cat"
     * StringUtils.capitalize("cAt") = "CAt"
     * </pre>
     *
     * @param str the String to capitalize, may be null
     * @return the capitalized String, <code>null</code> if null String input
     */
    public static String capitalize(final String str) {
            String result = null;
            if(str == null){
                    result = null;
            } else{
                    final int strLen = str.length();
                    if(strLen == 0){
                            // An empty input comes back as an empty string, not null.
                            result = str.toString();
                    } else{
                        result = concatenate(
                            String.valueOf(Character.toTitleCase(str.charAt(0))),
                                    str.substring(1));
                    }
            }
            return result;
    }

    /**
     * Concatenates a list of strings together into short call
     * @param strings list of strings
     * @return a concatenated string
     */
    public static String concatenate(final String... strings) {
        final StringBuilder sb = new StringBuilder();

        for (final String string : strings) {
            if (string != null) {
                sb.append(string);
            }
        }

        return sb.toString();
    }

    /**
     * <p>Checks if String contains a search String.</p>
     * <p/>
     * <p>A <code>null</code> String will return <code>false</code>.</p>
     * <p/>
     * <pre>
     * StringUtils.contains(null, *)     = false
     * StringUtils.contains(*, null)     = false
     * StringUtils.contains("", "")      = true
     * StringUtils.contains("abc", "")   = true
     * StringUtils.contains("abc", "a")  = true
     * StringUtils.contains("abc", "z")  = false
     * </pre>
     *
     * @param str       the String to check
     * @param searchStr the String to find
     * @return true if the String contains the search String, false otherwise or if
     *         either String is <code>null</code>
     */
    public static boolean contains(final String str, final String searchStr) {
        return ((str != null) && (searchStr != null)) && str.contains(searchStr);
    }

    /**
     * <p>Checks if String contains a search String irrespective of case,
     * handling <code>null</code>.
     * <p/>
     * <p>A <code>null</code> String will return <code>false</code>.</p>
     * <p/>
     * <pre>
     * StringUtils.contains(null, *) = false
     * StringUtils.contains(*, null) = false
     * StringUtils.contains("", "") = true
     * StringUtils.contains("abc", "") = true
     * StringUtils.contains("abc", "a") = true
     * StringUtils.contains("abc", "z") = false
     * StringUtils.contains("abc", "A") = true
     * StringUtils.contains("abc", "Z") = false
     * </pre>
     *
     *
     * @param str       the String to check
     * @param searchStr the String to find
     * @return true if the String contains the search String irrespective of
     *         case or false if not or <code>null</code> string input
     */
    public static boolean containsIgnoreCase(final String str, final String searchStr) {
        if (str == null || searchStr == null) {
            return false;
        }
        // Both sides are lowercased with the default locale before an ordinary contains check.
        return contains(str.toLowerCase(), searchStr.toLowerCase());
    }

    /**
     * Reverses by char, so a null argument throws, and surrogate pairs come out in swapped order.
     */
    public static String getReverse(final String string) {
        final StringBuilder sb = new StringBuilder();
        for (int i = string.length() - 1; i >= 0; i--) {
            sb.append(string.charAt(i));
        }

        return sb.toString();
    }

    /**
     * Converts a String with hex coded values into a byte array.
     * 
     * @param hex The string with hex coded values like 0F89
     * @return Array of the hex values from the string
     */
    public static byte[] hexToBytes(final String hex) {
        // check if we have a valid hex String
        if (hex.length() % 2 != 0) {
            throw new IllegalArgumentException("The " + hex + " is not a hexadecimal representation.");
        }

        final byte[] bytes = new byte[hex.length() / 2];
        int offset = 0;

        for (int i = 0; i < bytes.length; i++) {
            final String hex2 = hex.substring(offset, offset + 2);
            offset += 2;
            final int radix = 16;
            // Values 0x80 to 0xFF wrap to negative bytes when cast.
            bytes[i] = (byte) (Integer.parseInt(hex2, radix) & 0xFF);
        }

        return bytes;
    }

    /** Check if no string is NULL or empty
    *
    * @param strings strings to be checked
    * @return true if none of the strings is NULL or empty
    */
    public static boolean isNotNullOrEmpty(final String... strings) {
        return !StringUtils.isNullOrEmpty(strings);
    }

    /** Check if string is NULL or empty
     *
     * @param strings strings to be checked
     * @return true if one of the string is NULL or empty
     */
	public static boolean isNullOrEmpty(final String... strings) {
		boolean result = false;
		for (final String string : strings) {
			if (string == null || string.length() == 0) {
				result = true;
				break;
			}
		}
		return result;
	}
	
	public static boolean isNumeric(final String ...checkStrings) {
        boolean result = true;
        outerloop:
		for (final String text : checkStrings){
            if(StringUtils.isNullOrEmpty(text)){
                result = false;
                break;
            }
            for (int i = 0; i < text.length(); i++) {
                if (!Character.isDigit(text.charAt(i))) {
                    result = false;
                    break outerloop;
                }
                // Reset inside the loop so one string that passes cannot hide an earlier result.
                result = true;
            }
        }
        return result;
    }

    /** Joins array of strings
     *
     * @param delimter
     * @param strings
     * @return String
     *
     * TODO: think about using Collections instead of Arrays
     */
    public static String join(final char delimter, final String ...strings) {
        return join(String.valueOf(delimter), strings);
    }

    public static String join(final String delimter, final String ...strings) {
        return joinQuoted(delimter, "", strings);
    }

    public static String joinQuoted(final char delimter, final char quote, final String ...strings) {
        return joinQuoted(String.valueOf(delimter), String.valueOf(quote), strings);
    }

    /**
     * Null and empty strings are dropped without leaving an empty slot, so ("," , "'", "a", "",
     * "b") gives "'a','b'".
     */
    public static String joinQuoted(final String delimter, final String quote, final String ...strings) {
        final StringBuilder sb = new StringBuilder();

        for (final String string : strings) {
            if (!isNullOrEmpty(string)) {
                if (sb.length() > 0) {
                    sb.append(delimter);
                }
                
                // An empty quote joins without quotes.
                if (isNullOrEmpty(quote)) {
                    sb.append(string);
                } else {
                    sb.append(quote).append(string).append(quote);
                }
            }
        }

        return sb.toString();
    }

    public static String joinQuoted(final char delimter, final char quote, final Collection<?> objects) {
        return joinQuoted(String.valueOf(delimter), String.valueOf(quote), objects);
    }

    /**
     * Null elements are dropped; other elements are converted with toString and then filtered like
     * strings.
     */
    public static String joinQuoted(final String delimter, final String quote, final Collection<?> objects) {
        final List<String> strings = new ArrayList<String>();

        for (final Object object : objects) {
            if (object != null) {
                strings.add(object.toString());
            }
        }

        return joinQuoted(delimter, quote, strings.toArray(new String[0]));
    }

    public static String joinQuoted(final String delimter, final Collection<?> objects) {
        return joinQuoted(delimter, "", objects);
    }

    public static String joinQuoted(final char delimter, final Collection<?> objects) {
        return joinQuoted(String.valueOf(delimter), objects);
    }
    
    /**
     * <p>Repeat a String <code>repeat</code> times to form a
     * new String.</p>
     * <p/>
     * <pre>
     * StringUtils.repeat(null, 2) = null
     * StringUtils.repeat("", 0)   = ""
     * StringUtils.repeat("", 2)   = ""
     * StringUtils.repeat("a", 3)  = "aaa"
     * StringUtils.repeat("ab", 2) = "abab"
     * StringUtils.repeat("a", -2) = ""
     * </pre>
     *
     * @param str    the String to repeat, may be null
     * @param repeat number of times to repeat str, negative treated as zero
     * @return a new String consisting of the original String repeated,
     *         <code>null</code> if null String input
     */
    public static String repeat(final String str, final int repeat) {
            String result = null;
            if(str == null){
                    result = null;
            } else if((repeat <= 0) || (str.length() == 0)) {
                    result = "";
            } else{
	        // The capacity counts repetitions, not characters; the builder grows as needed.
	        final StringBuilder sb = new StringBuilder(repeat);
	        for (int i = 0; i < repeat; i++) {
	            sb.append(str);
	        }
	        result = sb.toString();
            }
            return result;
    }

    public static String replace(final String template, final char search, final String ...replaces) {
        final StringBuilder sb = new StringBuilder();

        int offset = 0;
        for (final String replace : replaces) {
            final int pos = template.indexOf(search, offset);
            if (pos < 0) {
                throw new IllegalArgumentException("The template does not contain" +
                    " anymore search signs - offset " + offset);
            }

            sb.append(template.substring(offset, pos));
            sb.append(replace);

            // Skipping past the replaced char stops the same position from matching again.
            offset = pos + 1;
        }

        sb.append(template.substring(offset));
        
        return sb.toString();
    }

    /** Split String to String Array with delimiter
     *
     * @param delimiter
     * @param value
     * @return
     */
    public static String[] split(final char delimiter, final String value) {
        return split(delimiter, value, true);
    }

    /**
     * Delimiters come back as tokens, so empty fields can be seen. With discardEmptyTokens false,
     * "a,,b" gives {"a", "", "b"} and a trailing delimiter adds "". A leading delimiter adds no
     * empty token.
     */
    public static String[] split(final char delimiter, final String value, final boolean discardEmptyTokens) {
        final String delimiterStr = String.valueOf(delimiter);
        final StringTokenizer st = new StringTokenizer(value, delimiterStr, true);
        final List<String> tokens = new Vector<String>();

        boolean isDelimter = false;

        while (st.hasMoreElements()) {
            final String token = st.nextToken();
            if (token.charAt(0) == delimiter) {
                if (isDelimter && !discardEmptyTokens) {
                    tokens.add("");
                }

                isDelimter = true;
            } else {
                tokens.add(token);
                isDelimter = false;
            }
        }

        // A trailing delimiter leaves one more empty field.
        if (isDelimter && !discardEmptyTokens) {
            tokens.add("");
        }

        return tokens.toArray(new String[0]);
    }

    /** Convert String to HTML
     *
     * @param input
     * @return
     */
    public static String toHTMLString(final String input){

        final String linebreak = "<br>" + NEXT_LINE;

        // Matches runs of lines that hold at least one tab, so each run becomes one table.
        final Pattern tabular = Pattern.compile("(([^\t"+NEXT_LINE+"]*)(\t[^\t"+NEXT_LINE+"]*)+("+NEXT_LINE+")?)+");
        // The replacement string coming up in a bit is quoted,
        // so any "$" or "\" in the input is kept as it is
        final String correctedInput = input;
        final Matcher m = tabular.matcher(correctedInput);
        final StringBuilder sb = new StringBuilder("<html>");
        final String header = "<table><tr><td>";
        final String footer = "</td></tr></table>";
        final String tableCell = "</td><td>";
        final String tableRow = "</td></tr><tr><td>";
        final StringBuffer buffer = new StringBuffer();

        while(m.find()){
            String match = m.group().replace("\t", tableCell);
            // drop a trailing newline so it does not become an empty table row
            if (match.charAt(match.length()-1) == '\n') {
                match = match.substring(0, match.length()-1);
            }
            // stray newlines should be <tr>
            match = match.replace("\n", tableRow);
            m.appendReplacement(buffer, Matcher.quoteReplacement(header+match+footer));
        }
        m.appendTail(buffer);
        // Newlines outside the tables become <br> tags and keep the line break.
        final String longStr = buffer.toString().replace("\n", linebreak);
        sb.append(longStr);
        sb.append("</html>");
        return sb.toString();
    }

    /** Convert String to Hex WITHOUT spaces
     *
     * @param s
     * @return
     */
    public static String toHex(final String s) {
        // Uses the platform default charset.
        return toHex(s.getBytes());
    }

    public static String toHex(final byte[] bs) {
	final StringBuilder sb = new StringBuilder();
	for(final byte b : bs) {
	    // Masking with 0xFF keeps negative bytes from turning into eight hex digits, and the
	    // padding keeps two digits per byte.
	    String hex = Integer.toHexString(b & 0xFF);
	    if(hex.length() == 1) {
		hex = "0" + hex;
	    }
	    sb.append(hex);
	}
	return sb.toString();
    }

    /**
     * This overload keeps null as null, while the String overload turns null into "".
     */
    public static String toString(final Object obj) {
        return obj == null ? null : obj.toString();
    }
    
    public static String toString(final String value) {
    	return value == null ? "" : value;
    }
    
    public static String toString(final String value, final String defaultStr, final boolean trim) {
        // Returns defaultStr for null or empty input, and also for whitespace-only input when trim
        // is true. The original value is returned untrimmed.
        return !isNullOrEmpty(value) && (trim == false || !isNullOrEmpty(value.trim())) ? value : defaultStr;
    }
    
    public static String toString(final String value, final String defaultStr) {
        return toString(value, defaultStr, false);
    }
}
