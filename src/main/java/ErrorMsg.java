import java.awt.Button;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Label;

/**
 * Dialog showing one error message. setlabel sets the message and myshow lays it out before
 * Payments makes it visible; OK, or closing the window, hands back to Payments.removeError.
 */
class ErrorMsg extends Dialog {
	private static final long serialVersionUID = 2719480623151489107L;
	// Reference to parent window
	Payments outerparent;
	//Window objects
	Label message = new Label("", Label.CENTER);
	Button OK = new Button("OK");

	// Constructor
	ErrorMsg(Frame theParent, Payments outerparent) {
		super(theParent, "Error", false);
		this.outerparent = outerparent;
		// Remove layout manager
		setLayout(null);
		setBackground(Color.white);
		add(message);
		add(OK);
	}
	public void setlabel(String msg) {
		message.setText(msg);
	}
	public void myshow() {
		// Message across the 350x184 dialog, OK centred below it
		message.setBounds(10, 60, 330, 20);
		OK.setBounds(140, 120, 70, 20);
		OK.requestFocus();
	}
	public boolean handleEvent(Event e) {
		if (e.id == Event.WINDOW_DESTROY) {
			outerparent.removeError();
			return true;
		}
		return super.handleEvent(e);
	}
	public boolean action(Event evt, Object arg) {
		if (evt.target == OK)
			outerparent.removeError();
		return true;
	}
}
