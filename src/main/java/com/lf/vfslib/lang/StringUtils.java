package com.lf.vfslib.lang;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static helpers for strings.
 */
public class StringUtils {

	/**
	 * Replaces every match of the regular expression. Unlike String.replaceAll, the replacement is
	 * taken literally, so "$" or "\" in it are not read as group references.
	 */
	public static String safeReplaceAll(String value, String regex, String replacement) {
		return Pattern.compile(regex).matcher(value).replaceAll(Matcher.quoteReplacement(replacement));
	}
}
