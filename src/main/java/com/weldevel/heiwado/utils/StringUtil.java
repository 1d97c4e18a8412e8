/*
 * Provides static checks and parsing for strings: emptiness, null defaulting, email and
 * mobile-number patterns, numeric text and query-style name=value pairs.
 */
package com.weldevel.heiwado.utils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {
	public static boolean isEmpty(String src) {
		// Whitespace-only strings also count as empty.
		if (src == null || src.trim().length() <= 0)
			return true;
		else
			return false;
	}

	public static String deNull(String src) {
		if (src == null)
			return "";
		else
			return src;
	}

	public static boolean isEmail(String src) {
		Pattern pattern = Pattern.compile(
				"[\\w\\.\\-]+@([\\w\\-]+\\.)+[\\w\\-]+", Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(src);
		return matcher.matches();
	}

	public static boolean isCellphone(String src) {
		// Requires exactly 11 digits starting with 1, since matches() tests the whole string.
		Pattern pattern = Pattern.compile("1[0-9]{10}", Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(src);
		return matcher.matches();
	}
	public static boolean isNumber(String src) {
		boolean result = false;
		if (src.length() > 0) {
			// Accepts any mix of digits and dots, so "1.2.3" and "." pass; an empty string returns
			// false before the pattern runs.
			Pattern pattern = Pattern.compile("[0-9.]*", Pattern.CASE_INSENSITIVE);
			Matcher matcher = pattern.matcher(src);
			result = matcher.matches();
		}
		return result;
	}
	public static Map<String,String> getValuePair(String src) {
		Map<String,String> result = new HashMap<String,String> ();
		// Unlike OpTodo, keeps a pair with no "=" as an empty value and keeps only the text before
		// a second "=". For example, "A=1&b" gives {a=1, b=""}, and an empty src gives one entry
		// whose key and value are both "".
		String[] name_values = src.split("&");
		for (int i = 0; i < name_values.length; i++) {
			String[] name_values_temp = name_values[i].split("=");
			String key = name_values_temp[0].toLowerCase();
			String value = "";
			if (name_values_temp.length > 1) {
			    value = name_values_temp[1];
			}
			result.put(key, value);
		}
		return result;
	}
}
