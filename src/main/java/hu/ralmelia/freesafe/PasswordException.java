/*
 * A checked exception type, built with or without a detail message.
 */
package hu.ralmelia.freesafe;

public class PasswordException extends Exception {
	public PasswordException() {
		super();
	}
	
	public PasswordException(String msg) {
		super(msg);
	}
}
