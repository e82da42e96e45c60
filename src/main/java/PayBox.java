import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.TextField;

/**
 * Dialog for entering one payment. set_values must run before init and myshow, because they read
 * the stored amount, balance, date and billable flag.
 */
class PayBox extends Dialog {
	private static final long serialVersionUID = -3245833654528780205L;
	// Reference to parent window
	Payments outerparent;
	// Class variables
	MyCalendar mycal = new MyCalendar();
	String due_date;
	double due_amount, due_balance;
	char isbillable;
	//Window objects
	TextField txtDue = new TextField(20);
	TextField txtDueDate = new TextField(25);
	String warningString;
	Label b_amount = new Label("Amount Due:");
	Label p_amount = new Label("Amount Paid:");
	TextField txtPaid = new TextField(20);
	Label e_mess = new Label("");
	Button Add = new Button("Add >>");
	Button OK = new Button("Finished");
	Button Cancel = new Button("Cancel");
	Checkbox billable = new Checkbox("Billable",null, true);
	
	// Constructor
	PayBox(Frame theParent, Payments outerparent) {
		super(theParent, "Hello", false);
		// INITIALISATION OF REFERENCES
		this.outerparent = outerparent;
		// No input methods in the fields: theirs would add listeners to the dialog, and then AWT
		// hands it no more 1.0 events, WINDOW_DESTROY among them.
		txtDue.enableInputMethods(false);
		txtPaid.enableInputMethods(false);
		txtDueDate.enableInputMethods(false);
	}
	public void init() {
		// Remove layout manager
		setLayout(null);
		// Set background
		setBackground(Color.white);
		// Now place all the controls
		txtDue.setText(outerparent.format_field(String.valueOf(due_amount)));
		// Shows amount minus balance in whole cents, rounding each side. For example 12.50 and
		// 4.25 give 1250 - 425 = 825, shown as 8.25.
		double paid = (Math.round(due_amount * 100.0) - Math.round(due_balance * 100.0)) / 100.0;
		txtPaid.setText(outerparent.format_field(String.valueOf(paid)));
		// Add fields to panel
		addPosition(b_amount, 10, 28, 85, 20);
		addPosition(p_amount, 10, 48, 85, 20);
		// Error message at bottom
		addPosition(e_mess, 10, 243, 250, 20);
		// Amount fields
		addPosition(txtDue, 100, 28, 140, 20);
		addPosition(txtPaid, 100, 48, 140, 20);
		// Due date
		addPosition(txtDueDate, 280, 75, 140, 20);
		addPosition(mycal, 10, 75, 180, 160);
		addPosition(Add, 200, 75, 60, 20);
		addPosition(billable, 280, 115, 100, 20);
		// Add finished and cancel buttons
		addPosition(OK, 285, 200, 65, 20);
		addPosition(Cancel, 360, 200, 60, 20);
		// Show the checkbox as correct
		if (isbillable == 'Y')
			billable.setState(true);
		else
			billable.setState(false);
	}
	
	public void myshow() {
		mycal.show_calendar();
		txtDueDate.setText(mycal.get_verbose_date(due_date));
		setSize(430, 260);
		// Center the 430x260 dialog on the screen
		setLocation((outerparent.screenSize.width/2)-215, (outerparent.screenSize.height/2)-130);
		// A new payment starts on the due amount, and an edit starts on the paid field.
		if (getTitle().compareTo("New Payment") == 0) {
			txtDue.requestFocus();
			txtDue.selectAll();
		} else {
			txtPaid.requestFocus();
			txtPaid.selectAll();
		}
	}

	public void update(Graphics g) {
		super.update(g);
		paint(g);
	}
	
	public void paint(Graphics g) {
	}
	
	public boolean handleEvent(Event e) {
		if (e.id == Event.WINDOW_DESTROY) {
			// Close the dialog
			remove_components();
			outerparent.killme();
			return true;
		} else if (e.equals(txtPaid) && e.id == Event.LOST_FOCUS) {
			Add.requestFocus();
		}
		super.handleEvent(e);
		return true;
	}

	public boolean action(Event evt, Object arg) {
		if (evt.target instanceof Button) {
			String msg = (String)arg;
			if (msg.equals("Cancel")) {
				remove_components();
				outerparent.killme();
			} else if (msg.equals("Add >>")) {
				txtDueDate.setText(mycal.return_verbose_date());
			} else if (msg.equals("Finished")) {
				String thestring = "";
				// Make sure the paid amount is filled out
				thestring = txtPaid.getText().trim();
				if (thestring.equals("")){
					do_error("The amount paid must be entered.");
					txtPaid.requestFocus();
					return true;
				} else if (thestring.charAt(0) == '-') {
					do_error("The amount paid must be positive.");
					txtPaid.requestFocus();
					return true;
				} else if (!IsNumeric(thestring)) {
					do_error("The amount paid contains an invalid character.");
					txtPaid.requestFocus();
					return true;
				}
				// Store the field
				due_balance = Double.valueOf(thestring).doubleValue();
				// Make sure the due amount is filled out
				thestring = txtDue.getText().trim();
				if (thestring.equals("")){
					do_error("The due amount must be entered.");
					txtDue.requestFocus();
					return true;
				} else if (thestring.charAt(0) == '-') {
					do_error("The due amount must be positive.");
					txtDue.requestFocus();
					return true;
				} else if (!IsNumeric(thestring)) {
					do_error("The due amount contains an invalid character.");
					txtDue.requestFocus();
					return true;
				}
				// Store the field
				due_amount = Double.valueOf(thestring).doubleValue();
				if (due_amount <= 0) {
					do_error("The due amount must be greater than 0.");
					txtDue.requestFocus();
					return true;
				}
				// Checked only after both fields are parsed, so it compares the values just
				// entered.
				if (due_amount < due_balance) {
					do_error("The due amount cannot be less than the amount paid.");
					txtDue.requestFocus();
					return true;
				}
				// Validate the date
				thestring = txtDueDate.getText().trim();
				// An empty date is allowed and stored as "". Otherwise check_date normalises it
				// and returns "" when it is invalid.
				if (!(thestring.equals(""))) {
					thestring = mycal.check_date(thestring);
					if (thestring.equals("")) {
						do_error("The due date is invalid.");
						txtDueDate.requestFocus();
						return true;
					}
				}
				due_date = thestring;
				// Store billable
				if (billable.getState())
					isbillable = 'Y';
				else
					isbillable = 'N';
				// Finished, so return the values
				remove_components();
				// Never negative here, since due_amount is at least due_balance.
				outerparent.finished_edit(due_date, due_amount, isbillable, fix_rounding(due_amount - due_balance));
			}
		}
		return true;
	}
	/**
	 * Rounds to cents, half away from zero. For example 8.256 gives 826.1, so 8.26; 8.254 gives
	 * 825.9, so 8.25; and -1.236 gives -124.1, so -1.24.
	 */
	private double fix_rounding(double c) {
		long answer = 0;
		if (c > 0) {
			answer = (long)((c + 0.005) * 100);
		} else {
			answer = (long)((c - 0.005) * 100);
		}
		return answer / 100.0;
	}
	private void do_error(String msg) {
		e_mess.setText(msg);
		e_mess.setVisible(true);
		// The error line sits below the normal area, so the dialog grows 30 pixels taller than the
		// parent's stored size.
		setBounds(outerparent.dleft, outerparent.dtop, outerparent.dwidth, outerparent.dheight + 30);
		repaint();
	}
	// Takes down what init and myshow put up, so the next New or Edit starts afresh
	private void remove_components() {
		mycal.remove_calendar();
		removeAll();
	}
	public void set_values(String thedate, double theamount, double thebalance, char thebill_val) {
		due_date = thedate;
		due_amount = theamount;
		due_balance = thebalance;
		isbillable = thebill_val;
	}
	/**
	 * Hidden until its bounds are set, so it first appears at its final position.
	 */
	private void addPosition(Component te, int x, int y, int width, int height) {
		te.setVisible(false);
		add(te);
		te.setBounds(x, y, width, height);
		te.setVisible(true);
	}
	/**
	 * Accepts an optional sign, then digits, then at most one '.' followed only by digits, with a
	 * digit at least. s must not be empty.
	 */
	private boolean IsNumeric(String s) {
		int i = 0, j = s.length(), digits = 0;
		if ((s.charAt(0) == '-') || (s.charAt(0) == '+')) {
			if (s.length() == 1)
				return false;
			else
				i = 1;
		}
		for (; i < j; i++) {
			if ((s.charAt(i) >= '0') && (s.charAt(i) <= '9'))
				digits++;
			else if (s.charAt(i) == '.') {
				i++;
				break;
			} else 
				return false;
		}
		for (; i < j; i++) {
			if ((s.charAt(i) >= '0') && (s.charAt(i) <= '9'))
				digits++;
			else 
				return false;
		}
		return digits > 0;
	}
}
