/*
 * Checks mobile phone number format by delegating to StringUtil.
 */
package com.weldevel.heiwado.common;

import com.weldevel.heiwado.utils.StringUtil;

public class FormatValidator {
	/** Same rule as StringUtil.isCellphone. */
	public static boolean isMobilePhone(String src) {
		return StringUtil.isCellphone(src);
	}
}
