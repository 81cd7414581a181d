/*
 * Base for stacked screens: show pushes the subclass's Displayable onto the shared DisplayManager,
 * and dismiss pops the top screen and then passes the result code to the listener, if one is set.
 */
package hu.ralmelia.lcdui;

import javax.microedition.lcdui.Displayable;

public abstract class Dialog {
	public static final int ID_OK = 0;
	public static final int ID_CANCEL = 3;
	
	private DialogListener listener;
	
	public void dismiss(int code) {
		DisplayManager.getInstance().removeDisplayable(getDisplayable());
		if (null != listener) {
			listener.onDismissed(this, code);
		}
		System.out.println("Dialog dismissed");
	}
	
	public void show() {
		DisplayManager.getInstance().pushDisplayable(getDisplayable());
	}

	protected abstract Displayable getDisplayable();
	
	public void setListener(DialogListener listener) {
		this.listener = listener;
	}
}
