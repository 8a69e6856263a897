/*
 * Treats null, empty and whitespace-only strings as empty.
 */
package com.qv.game.nds.util;

final public class StringUtils {

	public static final boolean isEmpty(String source) {
		if (null == source || source.trim().length() <= 0) {
			return true;
		} else {
			return false;
		}
	}
}
