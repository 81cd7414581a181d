/*
 * Keeps a stack of screens over one Display and shows the top entry; every public mutator
 * synchronizes on the single shared instance. setDisplay must be called first, since the other
 * methods use display, and its first call pushes an empty placeholder form as the base.
 */
package hu.ralmelia.lcdui;

import java.util.Stack;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public class DisplayManager {
	private static final DisplayManager INSTANCE = new DisplayManager();
	
	private Display display;
	private Stack stack = new Stack();
	
	private DisplayManager() {
	}
	
	public static DisplayManager getInstance() {
		return INSTANCE;
	}
	
	public synchronized void setDisplay(Display display) {
		boolean needsInitialView = (null == this.display);
		this.display = display;
		if(needsInitialView) {
			pushDisplayable(createEmptyForm());
		}
	}
	
	public synchronized void pushDisplayable(Displayable d) {
		// Pushing the screen already on top does nothing, so repeated show calls don't stack
		// duplicates.
		if(peekDisplayable() != d) { 
			stack.push(d);
			display.setCurrent(d);
			System.out.println("Pushing " + d + " setting " + d);
		}
	}
	
	public synchronized void showAlertOver(Alert a, Displayable nextDisplayable) {
		// nextDisplayable is stacked so that later pops return to it; the alert itself is never
		// stacked.
		if(peekDisplayable() != nextDisplayable) {
			stack.push(nextDisplayable);
		}
		display.setCurrent(a, nextDisplayable);		
	}
	
	public synchronized void showAlert(Alert a) {
		Displayable nextDisplayable = peekDisplayable();
		if(nextDisplayable == null) {
			nextDisplayable = createEmptyForm();
		}
		display.setCurrent(a, nextDisplayable);		
	}

	public synchronized void removeDisplayable(Displayable displayable) {
		Displayable d = peekDisplayable();
		// Removes the top entry without comparing it to the argument, so callers must only remove
		// the screen that is on top.
		if(!stack.isEmpty()) {
			System.out.println("Removing " + d);
			popDisplayable();
		}
	}
	
	public synchronized void popDisplayable() {
		if(!stack.isEmpty()) {
			stack.setElementAt(null, stack.size() - 1);
			System.out.println("Popping " + stack.pop());
			display.setCurrent((Displayable)stack.peek());
			System.out.println("Displaying " + stack.peek() + " current " + peekDisplayable());
		} else {
			// With nothing stacked, a new empty form is shown but not pushed.
			display.setCurrent(createEmptyForm());
		}
	}
	
	private Displayable createEmptyForm() {
		return new Form("EMPTY FORM");
	}
	
	private Displayable peekDisplayable() {
		return (stack.isEmpty())?null:(Displayable)stack.peek();
	}
}
