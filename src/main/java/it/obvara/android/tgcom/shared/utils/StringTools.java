/*
 * Static helpers for feed text.
 */
package it.obvara.android.tgcom.shared.utils;

public class StringTools {

	/**
	 * The text without its tags; null gives an empty string.
	 */
	public static String removeHtmlTag(String s) {
		// Removes each run from '<' to the next '>', e.g. "a <b>c</b>" gives "a c"; a '<' with no
		// closing '>' stays.
		return s == null ? "" : s.replaceAll("<[^>]*>", "");
	}

	/**
	 * Each word with its first letter in upper case, e.g. "calcio estero" gives "Calcio Estero".
	 */
	public static String capitalizeString(String s) {
		// s must not be null here, since the StringBuilder needs text.
		StringBuilder sb = new StringBuilder(s);
		for (int i = 0; i < sb.length(); i++) {
			if (i == 0 || Character.isWhitespace(sb.charAt(i - 1))) {
				sb.setCharAt(i, Character.toUpperCase(sb.charAt(i)));
			}
		}
		return sb.toString();
	}
}
