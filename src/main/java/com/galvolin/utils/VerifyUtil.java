/*
 * A string passes with at least one character; null and empty fail, while a single space passes.
 */
package com.galvolin.utils;

public class VerifyUtil {
	public static boolean notEmpty(String value) {
		return value != null && value.length() > 0;
	}
}
