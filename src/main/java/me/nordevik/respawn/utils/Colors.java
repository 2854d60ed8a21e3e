package me.nordevik.respawn.utils;

import java.util.regex.Pattern;

public class Colors {
	
	private static final Pattern CODE = Pattern.compile("&([0-9a-fk-or])", Pattern.CASE_INSENSITIVE);
	
	/**
	 * Turns &-colour codes into §-codes, e.g. "&aHi" becomes "§aHi".
	 */
	public static String paint(String s) {
		return CODE.matcher(s).replaceAll(m -> "§" + m.group(1).toLowerCase());
	}

}
