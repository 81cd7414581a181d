/*
 * Builds random passwords from the 62 ASCII lowercase letters, uppercase letters and digits,
 * choosing each character with a SecureRandom. getInstance lazily creates one shared generator
 * under a class lock.
 */
package hu.ralmelia.freesafe;

import java.security.SecureRandom;

public class PasswordGenerator {
	static private String lowerCaseLetters = charRange('a', 'z');
	static private String upperCaseLetters = charRange('A', 'Z');
	static private String digits = charRange('0', '9');
	private static PasswordGenerator instance = null;
	
	
	/**
	 * Static ranges are set during class initialization, before any instance exists, so this
	 * concatenation always sees them. Order is lowercase, uppercase, then digits: 62 characters.
	 */
	private String charset = concat(new String[] { lowerCaseLetters, upperCaseLetters, digits });
	private SecureRandom random = new SecureRandom();
	
	public String generate(int length) {
		StringBuffer password = new StringBuffer(length);
		int size = charset.length();
		for (int i = 0; i < length; ++i) {
			// mask the sign bit so the index is never negative
			password.append(charset.charAt((random.nextInt() & 0x7fffffff) % size));
		}
		return password.toString();
	}
	
	public static synchronized PasswordGenerator getInstance() {
		if (null == instance) {
			instance = new PasswordGenerator();
		}
		return instance;
	}

	private static String concat(String[] s) {
		int length = 0;
		for (int i = 0; i < s.length; ++i) {
			length += s[i].length();
		}
		StringBuffer sb = new StringBuffer(length);
		for (int i = 0; i < s.length; ++i) {
			sb.append(s[i]);
		}
		return sb.toString();
	}
	
	private static String charRange(char from, char to) {
		// The capacity is only an initial hint and the buffer grows to hold the inclusive range,
		// e.g. 26 characters for 'a'..'z'.
		StringBuffer chars = new StringBuffer(to - from);
		for (char c = from; c <= to; ++c) {
			chars.append(c);
		}
		return chars.toString();
	}
}
