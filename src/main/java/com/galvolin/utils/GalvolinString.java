/*
 * A loading-text constant kept in code rather than in string resources.
 */
package com.galvolin.utils;

public class GalvolinString {
	public static final String network_loading_loading = "加载中...";
}
