/*
 * Callback that receives a dismissed dialog and its result code, such as ID_OK.
 */
package hu.ralmelia.lcdui;

public interface DialogListener {
	public void onDismissed(Dialog d, int code);
}
