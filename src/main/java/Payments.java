/*
 * Shows one pledge's payment schedule in a list, lets the user add, edit or delete rows, and sends
 * those changes to a server script when the user finishes. init first asks the server for the
 * pledge amount, then for the payment records, and cuts each fixed-column record into parallel
 * arrays plus a row of pixel-padded text in payList. Edits happen only in memory: each array slot
 * carries a change code, and listindex ties the slot to its current list row. FinishedClicked
 * later walks the slots, sends one delete, insert or update request per changed slot, and then
 * opens the finish page. The running totals due_total, amt_paid and current_paid feed the summary
 * labels and decide which buttons are enabled.
 */
import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.List;
import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Vector;

public class Payments extends BApplet {
    private static final long serialVersionUID = -1944345180107925735L;

    /**
     * Ten visible rows, single selection; row order is kept by due date, and listindex maps array
     * slots to these rows.
     */
    public List payList = new List(10, false);

    Button Cancel = new Button("Cancel");
    Button Delete = new Button("Delete");
    Button Edit = new Button("Edit");
    Button New = new Button("New");
    Button Finished = new Button("Finished");

	/**
	 * Applet parameters read once in init; they are copied into every server query and into the
	 * cancel and finish navigation.
	 */
	String PledgeTime;
	String LinkFile;
	String UserID;
	String Const_ID;
	String Cancel_Target;
	String Finish_Target;
	String Finish_URL;
	String Cancel_URL;
	String Access;

	/**
	 * Raw fixed-column lines returned by the GetPayments request, one per payment, consumed only
	 * by init.
	 */
	Vector<String> payments = new Vector<String>();

	/**
	 * Shared by every request and navigation method, so it always holds the last URL built.
	 */
	URL url;

	/**
	 * due_total is the sum of scheduled amounts; amt_paid is the amount paid as loaded and stays
	 * fixed after init, while current_paid follows edits, so their difference is the change in
	 * paid money.
	 */
	double pledge_amount=0;
	double due_total=0;
	double amt_paid=0;
	double current_paid=0;
	double temp_amount;

	/**
	 * Summary labels: pledged, difference between pledge and schedule, paid as loaded, and change
	 * in paid money.
	 */
	Label p_amount = new Label("", Label.RIGHT);
	Label c_paid = new Label("", Label.RIGHT);
	Label d_amount = new Label("", Label.RIGHT);
	Label paid_amount = new Label("", Label.RIGHT);


	/**
	 * Parallel arrays indexed by slot, one slot per payment in load or creation order, with room
	 * for 1000; a slot's listindex is -1 once its row has been removed.
	 */
	int listindex[] = new int[1000];
	double billamount[] =new double[1000];
	double balance[] =new double[1000];
	/**
	 * Change codes: 'O' matches the server, 'I' is new and not yet sent, 'U' needs an update, 'D'
	 * needs a server delete, 'X' needs nothing more.
	 */
	char change[] = new char[1000];
	char billable[] = new char[1000];
	String duedate[] = new String[1000];
	String timeid[] = new String[1000];

	Toolkit myTk;
	public Dimension screenSize;
	PayBox md;
	Frame theParent;
	/**
	 * Slot being edited; used by finished_edit only while edit_type is 1 (edit), 0 meaning a new
	 * payment.
	 */
	int edit_num;
	int edit_type=0;


	int count_items=0;

	public int Dialog_Height;
	/**
	 * Screen rectangle of the payment dialog, set before each show; public fields, written centred
	 * on the screen as 430 by 260.
	 */
	public int dleft, dtop, dwidth, dheight;

	ErrorMsg em;




    public String getAppletInfo() {
	return "Name: Payments\r\n" +
	"Author: Sage Software, Inc.\r\n" +
	"Created with Microsoft Visual J++ Version 1.0";
    }

    /**
     * Builds the screen, loads the pledge and its payments, fills the list and totals, then
     * enables buttons; the pledge must be read before the payments because the difference label
     * needs both.
     */
    public void init()    {
		super.init();
		FontMetrics myFont; 

		double balance_total=0;


		double difference;
		String money_temp;

		// These metrics are used below to pad each column to a pixel width, so they must match the
		// font the list draws with.
		myFont = getFontMetrics(new Font("Dialog", Font.PLAIN, 10));
		setFont(new Font("Dialog", Font.PLAIN, 10));
	
		setLayout(null);

		myTk = Toolkit.getDefaultToolkit();
		screenSize = myTk.getScreenSize();
		theParent = getParentFrame(this);
		// The payment and error dialogs are built once here and reused for every New, Edit and
		// error.
		md = new PayBox(theParent, this);
		md.setResizable(false);
		md.init();
		em = new ErrorMsg(theParent, this);
		em.setResizable(false);

		payList.setBackground(Color.white);


	PledgeTime = getParameter("PledgeTime");
	LinkFile = getParameter("KeyFile");
	UserID = getParameter("UserID");
	Const_ID = getParameter("ID");


	Cancel_Target = getParameter("CancelTarget");
	Finish_Target = getParameter("FinishTarget");
	Cancel_URL = getParameter("CancelURL");
	Finish_URL = getParameter("FinishURL");

	Access = getParameter("access");



	addObject(payList, 2, 55, 415, 155);
	addObject(p_amount, 90, 42, 100, 15);
	addObject(d_amount, 90, 215, 100, 15);
	addObject(paid_amount, 212, 42, 100, 15);
	addObject(c_paid, 212, 215, 100, 15);



		


		// Progress goes to the browser status bar through show_message.
		show_message("Determining Pledge Amount");

		get_pledge_amount();


		show_message("Reading payments");
		// On failure the list is disabled, but any lines read before the failure are still shown
		// by the loop below.
		if(!get_payments()) {
			payList.setEnabled(false);

		}

		for(int idx=0; idx<payments.size(); idx++) {
			// Record columns: 0 to 13 time id, 63 to 93 amount due, 93 to 101 due date as
			// YYYYMMDD, 101 to 131 balance, 131 billable flag.
			timeid[count_items] = payments.elementAt(idx).substring(0, 13).trim();
			change[count_items] = 'O';
			String due_value = payments.elementAt(idx).substring(93, 101);
			duedate[count_items] = due_value;
			// YYYYMMDD is shown as "  MM/DD/YYYY", then padded with pairs of spaces until as wide
			// as the sample text, so the money columns line up.
			String date_text = "  " + due_value.substring(4, 6) + "/" + due_value.substring(6, 8) + "/" + due_value.substring(0, 4);
			while(( myFont.stringWidth(date_text) < myFont.stringWidth("  02/02/1988") ) ) {
				date_text = date_text + "  ";
			}


			// Each money column is right-aligned by prefixing spaces until it reaches a fixed
			// pixel width: 120 for due, 121 for paid, 80 for billable.
			billamount[count_items] = Double.valueOf(payments.elementAt(idx).substring(63, 93).trim()).doubleValue();
			due_total = due_total + billamount[count_items];
			money_temp = format_money(payments.elementAt(idx).substring(63, 93));
			while( myFont.stringWidth(money_temp) < 120) {
				money_temp = " " + money_temp; 
			}
			date_text = date_text + money_temp;

			// Balance is rounded to the cent on load so that the sums and the paid amount below
			// carry no float residue.
			balance[count_items] = fix_rounding(Double.valueOf(payments.elementAt(idx).substring(101, 131).trim()).doubleValue());
			balance_total = balance_total + balance[count_items];

			billable[count_items] = payments.elementAt(idx).charAt(131);
			// Paid on this row is due minus balance; for example 100.00 due with 40.00 balance
			// shows $60.00.
			temp_amount = fix_rounding(billamount[count_items] - balance[count_items]);

			money_temp = format_money(String.valueOf(temp_amount));
			while( myFont.stringWidth(money_temp) < 121) {
				money_temp = " " + money_temp; 
			}
			date_text = date_text + money_temp;
	
			money_temp= "" + billable[count_items];
			while( myFont.stringWidth(money_temp) < 80) {
				money_temp = " " + money_temp; 
			}
			date_text = date_text + money_temp;

			payList.add(date_text);
			// At load, slot and row numbers are the same.
			listindex[count_items] = count_items;
			count_items++;
		}

		due_total = fix_rounding(due_total);
		balance_total = fix_rounding(balance_total);
		// Amount paid is the total due minus the total balance; current_paid starts equal to it,
		// so the change label first reads $0.00.
		amt_paid = fix_rounding(due_total - balance_total);
		current_paid = amt_paid;

		money_temp = String.valueOf(amt_paid).trim();
		paid_amount.setText(format_money(money_temp));

		money_temp = String.valueOf(pledge_amount).trim();
		p_amount.setText(format_money(money_temp));

		// Difference is pledge minus scheduled total, for example 500.00 pledged and 450.00
		// scheduled gives $50.00; anything under a cent is shown as zero.
		difference = fix_rounding(pledge_amount - due_total);

		if(difference < .01 && difference > -.01)
			difference = 0;

		money_temp = String.valueOf(difference).trim();
		d_amount.setText(format_money(money_temp));

		money_temp = String.valueOf(amt_paid - current_paid).trim();
		c_paid.setText(format_money(money_temp));


		// Selecting the first row lets determine_buttons set Edit and Delete from the access
		// flags.
		if(payList.getItemCount() > 0) {
			payList.select(0);
			determine_buttons();
			payList.requestFocus();

		} else {
			Delete.setEnabled(false);
			Edit.setEnabled(false);
			// A pledge with no payments yet gets its first one
			New.setEnabled(due_total < pledge_amount && Access.charAt(3) != '0');

		}


		addObject(Finished, 423, 93, 70, 20);
		addObject(New, 423, 116, 70, 20);
		addObject(Edit, 423, 139, 70, 20);
		addObject(Delete, 423, 162, 70, 20);
		addObject(Cancel, 423, 185, 70, 20);
    }




	// Rounds to the nearest cent, halves away from zero.
	private double fix_rounding(double amount) 
	{

		// Example: 12.344 becomes 1234.9, truncated to 1234, giving 12.34; -1.236 becomes -124.1,
		// truncated toward zero to -124, giving -1.24.
		long final_value_long=0;

		amount = (amount > 0) ? (amount + .005) * 100 : (amount - .005) * 100;

		final_value_long = (long) (amount);

		amount = final_value_long / 100.0;

		return amount;
	}


  /**
   * Draws the column and summary captions over the list and labels; the two short lines underline
   * the difference and change-in-paid labels.
   */
  public void paint (Graphics g) {
   super.paint(g);                  

	g.drawString("Due Date", 11, 55);
    g.drawString("Pledged Amount", 112, 38);
    g.drawString("Paid Amount", 252, 38);
    g.drawString("Billable", 363, 55);


    g.drawString("Difference", 11, 225);
	g.drawLine(150, 212, 190, 212);
	g.drawLine(272, 212, 312, 212);


  }


    /**
     * Handles Tab and Enter on the list and buttons and refreshes buttons on list selection; every
     * event is also passed to the superclass, and true is always returned.
     */
    public boolean handleEvent(Event event)  {
		if (event.id == Event.KEY_PRESS){
			// Tab moves focus along list, Finished, New, Edit, Delete, Cancel and back to the
			// list, skipping each disabled button; Cancel is never skipped.
			if (event.key == Event.TAB){
				if(event.target == payList){
					if(Finished.isEnabled()){
						Finished.requestFocus();
					}else{
						if(New.isEnabled()){
							New.requestFocus();
						}else{
							if(Edit.isEnabled()){
								Edit.requestFocus();
							}else{
								if(Delete.isEnabled()){
									Delete.requestFocus();
								}else{
									Cancel.requestFocus();
								}
							}
						}
					}
				}else{
					if(event.target == Finished){
						if(New.isEnabled()){
							New.requestFocus();
						}else{
							if(Edit.isEnabled()){
								Edit.requestFocus();
							}else{
								if(Delete.isEnabled()){
									Delete.requestFocus();
								}else{
									Cancel.requestFocus();
								}
							}
						}
					}else{
						if(event.target == New){
							if(Edit.isEnabled()){
								Edit.requestFocus();
							}else{
								if(Delete.isEnabled()){
									Delete.requestFocus();
								}else{
									Cancel.requestFocus();
								}
							}
						}else{
							if(event.target == Edit){
								if(Delete.isEnabled()){
									Delete.requestFocus();
								}else{
									Cancel.requestFocus();
								}
							}else{
								if(event.target == Delete){
									Cancel.requestFocus();
								}else{
									payList.requestFocus();
								}
							}
						}
					}
				}
				return true;
			}else{
				// Enter on a button runs the same method as clicking it; a button other than the
				// five listed runs FinishedClicked.
				if(event.key == Event.ENTER){
					if((event.target  instanceof Button)) {
						if(event.target == Cancel){
							CancelClicked();						
						}else{
							if(event.target == Finished){
								FinishedClicked();
							}else{
								if(event.target == New){
									NewClicked();
								}else{
									if(event.target == Edit){
										EditClicked();
									}else{
										if(event.target == Delete){
											DeleteClicked();
										}else{
											FinishedClicked();
										}
									}
								}
							}

						}
					}
				}
			}
		} else {
			// Buttons depend on whether a row is selected, so each selection refreshes them.
			if (event.id == Event.LIST_SELECT && payList.getItemCount() > 0) { 
				determine_buttons(); 
			}
		}
		super.handleEvent(event);
		return true;
    }

	/**
	 * Sets all five buttons from the totals, the access flags and the selection.
	 */
	private void determine_buttons() {
		double pledge_gap = (pledge_amount - due_total);
		if( pledge_gap > -.01 && pledge_gap < .01 ) pledge_gap = 0;
		double paid_gap = (amt_paid - current_paid);
		if( paid_gap > -.01 && paid_gap < .01 ) paid_gap = 0;

		// Finished requires the schedule to match the pledge and the paid total to be unchanged,
		// each within a cent; for example pledge 100.00 against 99.995 gives a gap of .005,
		// treated as zero.
		if( (pledge_gap == 0) && ( paid_gap == 0) )
			Finished.setEnabled(true);
		else
			Finished.setEnabled(false);
		// New is allowed only while the schedule is below the pledge and the new-payment access
		// flag is not '0'.
		if(due_total < pledge_amount && Access.charAt(3) != '0')
			New.setEnabled(true);
		else
			New.setEnabled(false);


		if(payList.getSelectedIndex() > -1) {
			// Access flags: [1] edit, [2] delete, [3] new; a blank [0] leaves Edit/Delete untouched.
			if(Access.charAt(0) != ' ') {
				if(Access.charAt(1) == '1')
					Edit.setEnabled(true);
				else
					Edit.setEnabled(false);
				if(Access.charAt(2) == '1')
					Delete.setEnabled(true);
				else
					Delete.setEnabled(false);
			}
		} else {
			Edit.setEnabled(false);
			Delete.setEnabled(false);
		}

	}

	/**
	 * Disables the whole applet and leaves for the cancel page without sending any pending
	 * changes.
	 */
	private void CancelClicked(){
        setEnabled(false);

		try {
			// Cancel_URL is resolved against the page that holds the applet; the frame defaults to
			// "main" when no target was given.
			url = new URL(getDocumentBase(), Cancel_URL);
		} catch(MalformedURLException e) {
			System.out.println("Bad URL: " + url);
		}
		if(Cancel_Target == null) 
			getAppletContext().showDocument(url, "main");
		else
			getAppletContext().showDocument(url, Cancel_Target);
	}

	private void DeleteClicked(){
		process_delete(payList.getSelectedIndex());
	}

	/**
	 * Loads the selected row's slot into the payment dialog in edit mode; the answer comes back
	 * through finished_edit.
	 */
	private void EditClicked(){
		int index = 0;
		disable_applet();

		// Finds the slot whose row is the selected one; slot 0 is used if none matches.
		for(int idx=0; idx < count_items; idx++) {
			if(listindex[idx] == payList.getSelectedIndex()) {
				index = idx;
				break;
			}
		}
		edit_type = 1;
		edit_num = index;
		md.set_values(duedate[index], billamount[index], balance[index], billable[index]);
		md.init();
		md.setTitle("Edit Payment");
		// Centres a 430 by 260 dialog: half the screen size minus half the dialog size.
		int mytop = screenSize.height/2 - 130;
		dleft = screenSize.width/2 - 215;
		dtop = mytop;
		dwidth = 430;
		dheight = 260;
		md.myshow();
		md.setVisible(true);
	}

	/**
	 * Opens the payment dialog for a new payment; finished_edit then appends it as a new slot
	 * because edit_type is 0.
	 */
	private void NewClicked(){
		disable_applet();
		edit_type = 0;
		// A new payment starts with no date, zero amounts and billable 'Y'.
		md.set_values("", 0.0, 0.0, 'Y');
		md.init();
		md.setTitle("New Payment");
		int mytop = screenSize.height/2 - 130;
		int myleft = screenSize.width/2 - 215;
		md.pack();
		dleft = myleft;
		dtop = mytop;
		dwidth = 430;
		dheight = 260;
		md.setBounds(myleft, mytop, 430, 260);
		md.myshow();
		md.setVisible(true);
	}

	/**
	 * Sends every pending change in slot order and, only if all succeed, opens the finish page;
	 * the first failure stops the loop and leaves the remaining codes for a later try.
	 */
	private boolean FinishedClicked(){
		// Buttons are removed, not just disabled, so nothing can be clicked during the requests;
		// removeError puts them back after a failure.
		payList.setEnabled(false);
		remove(Edit);
		remove(Finished);
		remove(Delete);
		remove(Cancel);
		remove(New);

		// The wait cursor stays until navigation or until show_error resets it.
		theParent.setCursor(new Cursor(Cursor.WAIT_CURSOR));


		// What the server has taken is marked so, and a retry after a refusal sends the rest only
		for(int idx=0; idx < count_items; idx++) {
			if(change[idx] == 'D') {
				if(!delete_entry(idx))
					return true;
				change[idx] = 'X';
			}
			if(change[idx] == 'I') {
				if(!insert_entry(idx))
					return true;
				change[idx] = 'O';
			}
			if(change[idx] == 'U') {
				if(!update_entry(idx))
					return true;
				change[idx] = 'O';
			}
		}

		// Finish_URL is resolved against the document base, with "main" as the default frame.
		try {
			url = new URL(getDocumentBase(), Finish_URL);
		} catch(MalformedURLException e) {
			System.out.println("Bad URL: " + url);
		}
		if(Finish_Target == null) 
			getAppletContext().showDocument(url, "main");
		else
			getAppletContext().showDocument(url, Finish_Target);
		return true;
	}

 
	/**
	 * Dispatches button clicks by label; arg carries the button's label for button actions in this
	 * event model.
	 */
	public boolean action(Event event, Object arg){
	
		if((event.target  instanceof Button)) {
			String button = (String) arg;
			if(button.equals("Cancel")){
					CancelClicked();						
			}else{
				if(button.equals("Delete")){
					DeleteClicked();
				}else{
					if(button.equals("Edit")){
							EditClicked();
					}else{
						if(button.equals("New")){
								NewClicked();
						}else{
							if(button.equals("Finished")){
									FinishedClicked();
							}

						}
					}
				}
			}
		}

		return true;

	}

	/**
	 * Restores the screen after a failed finish: list enabled, all buttons re-added, states
	 * recomputed.
	 */
	private void reset_screen() {
		payList.setEnabled(true);
		addObject(Finished, 423, 93, 70, 20);
		addObject(New, 423, 116, 70, 20);
		addObject(Edit, 423, 139, 70, 20);
		addObject(Delete, 423, 162, 70, 20);
		addObject(Cancel, 423, 185, 70, 20);
		determine_buttons();
	}


	/**
	 * Everything is disabled while the payment dialog is open; killme enables the list and Cancel
	 * again.
	 */
	private void disable_applet() {
		payList.setEnabled(false);
		Edit.setEnabled(false);
		Finished.setEnabled(false);
		Delete.setEnabled(false);
		Cancel.setEnabled(false);
		New.setEnabled(false);
	}



	/**
	 * Applies the values from the payment dialog: in edit mode it replaces slot edit_num,
	 * otherwise it fills slot count_items, in both cases rebuilding the row at its date-sorted
	 * place and refreshing the totals and labels.
	 */
	public void finished_edit(String date, double amount, char billable_code, double new_balance) {

		FontMetrics myFont; 
		String temp;

		// Same font as init, so rebuilt rows pad to the same widths as loaded ones.
		myFont = getFontMetrics(new Font("Dialog", Font.PLAIN, 10));
		setFont(new Font("Dialog", Font.PLAIN, 10));

		// If nothing changed the dialog just closes and the change code stays as it was.
		if(edit_type == 1) {
			if(date.equals(duedate[edit_num]) && 
				amount == billamount[edit_num] &&
				billable_code == billable[edit_num] &&
				new_balance == balance[edit_num])
			{
				killme();
				return;
			}
			int old_location = listindex[edit_num];

			payList.remove(old_location);

			// The edited slot drops out of the row map first so the search below cannot match its
			// own old row.
			listindex[edit_num] = -1;

			// A slot still marked 'I' stays an insert, since the server has never seen it.
			if(change[edit_num] != 'I')
				change[edit_num] = 'U';

			// Rows below the removed one each move up by one.
			for(int idx=0; idx<count_items; idx++) {
				if(listindex[idx] > old_location)
					listindex[idx]--;
			}
			// The old due and paid amounts are backed out of the totals before the new ones are
			// added.
			double difference = billamount[edit_num] - balance[edit_num];
			current_paid = current_paid - difference;
			due_total = due_total - billamount[edit_num];

			billamount[edit_num] = amount;
			due_total = due_total + amount;
			balance[edit_num] = new_balance;
			current_paid = current_paid + amount - new_balance;

			duedate[edit_num] = date;

			billable[edit_num] = billable_code;


			int add_location = -1;

			// Finds the first row whose slot has a due date equal to or later than the new one;
			// YYYYMMDD strings compare in calendar order, so this keeps the list sorted by date.
			for(int idx=0; idx < payList.getItemCount() && add_location == -1; idx++) {
				for(int idx2=0; idx2 < count_items; idx2++) {
					if(listindex[idx2] == idx && date.compareTo(duedate[idx2]) <= 0) {
						add_location = idx;
						break;
					}
				}

			}

			// No later date found, so the row goes at the end.
			if(add_location == -1) {
				add_location = payList.getItemCount();
			}

			// Rows from the insertion point down each move down by one to make room.
			for(int idx=0; idx<count_items; idx++) {
				if(listindex[idx] >= add_location)
					listindex[idx]++;
			}

			listindex[edit_num] = add_location;

			String date_value = duedate[edit_num];
			// An empty date becomes eight spaces so the substrings below still work, showing "  /
			// /" with blanks.
			if(date_value.equals(""))
				date_value = "        ";

			String date_text = "  " + date_value.substring(4, 6) + "/" + date_value.substring(6, 8) + "/" + date_value.substring(0, 4);
			while(( myFont.stringWidth(date_text) < myFont.stringWidth("  02/02/1988") ) ) {
				date_text = date_text + "  ";
			}



			temp = String.valueOf(billamount[edit_num]).trim();

			temp = format_money(temp);

			while( myFont.stringWidth(temp) < 120) {
				temp = " " + temp; 
			}
			date_text = date_text + temp;




			// Paid is computed in whole cents to avoid float residue; for example 10.10 due and
			// 3.30 balance gives 1010 - 330 = 680, so $6.80.
			temp = String.valueOf(fix_rounding( ( Math.round(billamount[edit_num] * 100) - Math.round(balance[edit_num] * 100) ) / 100.0)).trim();

			temp = format_money(temp);

			while( myFont.stringWidth(temp) < 121) {
				temp = " " + temp; 
			}
			date_text = date_text + temp;




			temp= "" + billable[edit_num];
			while( myFont.stringWidth(temp) < 80) {
				temp = " " + temp; 
			}
			date_text = date_text + temp;
			payList.add(date_text, add_location);
			payList.select(add_location);

			// Change in paid money and the pledge difference are both worked in whole cents, and a
			// difference under a cent is shown as zero.
			difference = (Math.round(amt_paid * 100) - Math.round(current_paid * 100)) / 100.0;
			temp = String.valueOf(difference).trim();
			c_paid.setText(format_money(temp));

			double this_difference = (Math.round(pledge_amount * 100) - Math.round(due_total * 100)) / 100.0;
			if( this_difference < .01 && this_difference > -.01 )
				this_difference = 0;

			temp = String.valueOf(this_difference).trim();
			d_amount.setText(format_money(temp));


			killme();
			return;

		} else  {
			// A new payment takes the next free slot and is marked for insert; it has no time id
			// until the server creates one.
			change[count_items] = 'I';

			billamount[count_items] = amount;
			due_total = due_total + amount;
			balance[count_items] = new_balance;
			current_paid = current_paid + amount - new_balance;

			duedate[count_items] = date;

			billable[count_items] = billable_code;




			int add_location = -1;

			// The new slot is not yet counted, so this search only sees existing rows.
			for(int idx=0; idx < payList.getItemCount() && add_location == -1; idx++) {
				for(int idx2=0; idx2 < count_items; idx2++) {
					if(listindex[idx2] == idx && date.compareTo(duedate[idx2]) <= 0) {
						add_location = idx;
						break;
					}
				}

			}

			if(add_location == -1) {
				add_location = payList.getItemCount();
			}

			for(int idx=0; idx<count_items; idx++) {
				if(listindex[idx] >= add_location)
					listindex[idx]++;
			}

			listindex[count_items] = add_location;


			String date_value = duedate[count_items];
			if(date_value.equals(""))
				date_value = "        ";

			String date_text = "  " + date_value.substring(4, 6) + "/" + date_value.substring(6, 8) + "/" + date_value.substring(0, 4);
			while(( myFont.stringWidth(date_text) < myFont.stringWidth("  02/02/1988") ) ) {
				date_text = date_text + "  ";
			}



			temp = String.valueOf(billamount[count_items]).trim();

			temp = format_money(temp);

			while( myFont.stringWidth(temp) < 120) {
				temp = " " + temp; 
			}
			date_text = date_text + temp;




			temp = String.valueOf(fix_rounding(billamount[count_items] - balance[count_items])).trim();

			temp = format_money(temp);

			while( myFont.stringWidth(temp) < 121) {
				temp = " " + temp; 
			}
			date_text = date_text + temp;




			temp= "" + billable[count_items];
			while( myFont.stringWidth(temp) < 80) {
				temp = " " + temp; 
			}
			date_text = date_text + temp;
			
			payList.add(date_text, add_location);
			payList.select(add_location);

			double difference = (Math.round(amt_paid * 100) - Math.round(current_paid * 100)) / 100.0;
			temp = String.valueOf(difference).trim();
			c_paid.setText(format_money(temp));

			double this_difference = (Math.round(pledge_amount * 100) - Math.round(due_total * 100)) / 100.0;
			if( this_difference < .01 && this_difference > -.01 )
				this_difference = 0;

			temp = String.valueOf(this_difference).trim();
			d_amount.setText(format_money(temp));

			// The slot counter grows only after the slot is fully filled and placed.
			count_items++;
			killme();
			return;
		}
	}

	/**
	 * Removes the list row at index and updates the totals; the server delete waits for
	 * FinishedClicked.
	 */
	private void process_delete(int index) {
		int the_line=0;
		String temp_string;

				for(int idx=0; idx < count_items; idx++) {
					if(listindex[idx] == index) {
						the_line = idx;
						break;
					}
				}
				// The slot defaults to 0 when no slot maps to this row.
				listindex[the_line] = -1;
				// A slot never sent ('I') is simply dropped as 'X'; one the server holds ('O' or
				// 'U') becomes 'D' so a delete request is sent.
				if( change[the_line] != 'U' && change[the_line] != 'O')
				{
					change[the_line] = 'X';
				} else {
					change[the_line] = 'D';
				}
				// The removed amount leaves the schedule, and its paid part (due minus balance)
				// leaves current_paid.
				due_total = due_total - billamount[the_line];
				double difference = (Math.round(pledge_amount * 100) - Math.round(due_total * 100)) / 100.0;
				if( difference > -.01 && difference < .01 ) difference = 0;
				temp_string = String.valueOf(difference).trim();

				d_amount.setText(format_money(temp_string));
				current_paid = current_paid - (billamount[the_line] - balance[the_line]);


				temp_string = String.valueOf((Math.round(amt_paid * 100) - Math.round(current_paid * 100)) / 100.0).trim();
				c_paid.setText(format_money(temp_string));




				// Rows below the removed one each move up by one.
				payList.remove(index);
				for(int idx=0; idx < count_items; idx++) {
					if(listindex[idx] > index) {
						listindex[idx]--;
					}
				}
				// The row above is selected when there is one; otherwise the row that moved into
				// index is.
				if(payList.getItemCount() > index)
					payList.select(index);
				if(index -1 >= 0) {
					payList.select(index -1);
				}
				// With the list empty Finished, Edit and Delete are off, and New depends only on
				// the access flag.
				if(payList.getItemCount() > 0) {
					determine_buttons();
				} else {
					Finished.setEnabled(false);
					Edit.setEnabled(false);
					Delete.setEnabled(false);
					if(Access.charAt(3) != '0')
						New.setEnabled(true);
				}

	}




	/**
	 * Formats an amount as dollars with two decimals and thousands commas, the minus after the
	 * dollar sign; for example "1234.5" becomes "$1,234.50" and "-12" becomes "$-12.00".
	 */
	public String format_money(String amount) {
		String new_money = amount.trim();
		boolean negative=false;

		// format_field first removes any exponent and cuts to two decimals.
		new_money = format_field(new_money);

		if(new_money.charAt(0) == '-') {
			negative=true;
			new_money = new_money.substring(1);
		}
		if(new_money.indexOf(".") == -1)
			new_money = new_money + ".0000";

		while(new_money.length() < 5)
			new_money = new_money + "0";

		// Pads until the point is five characters from the end, that is four decimals, then the
		// last two are cut.
		while(new_money.charAt(new_money.length() - 5) != '.')
			new_money = new_money + "0";

		// A result of three characters such as ".50" gets a leading zero, giving "0.50".
		new_money = new_money.substring(0, new_money.length() - 2);
		if(new_money.length() == 3)
			new_money = "0" + new_money;

		// More than six characters means more than three integer digits: "1234567.89" becomes
		// "1234,567.89" and then "1,234,567.89".
		if(new_money.length() > 6) {
			new_money = new_money.substring(0, new_money.length() - 6) + "," + new_money.substring(new_money.length() - 6);
			if(new_money.length() > 10) 
				new_money = new_money.substring(0, new_money.length() - 10) + "," + new_money.substring(new_money.length() - 10);
		}

		if(negative)
			return "$-" + new_money;
		else
			return "$" + new_money;
	}



	/** This takes a number with an exponent and normalizes it to something a human can read. **/
	public String format_field(String amount) {
		// Returns a plain decimal string with two decimals and no exponent, keeping a leading
		// minus; an empty string comes back unchanged.
		String new_amount = amount.trim();
		int exponent;
		int index;
		boolean negative = false;

		if(new_amount.equals("")) {
			return new_amount;
		}
		if(new_amount.charAt(0) == '-') {
			negative = true;
			new_amount = new_amount.substring(1);
		}

		// Lowercase 'e' expects one character after it before the digits of the exponent;
		// uppercase 'E' reads the digits directly.
		if(new_amount.indexOf("e") != -1) {
			exponent = Integer.valueOf(new_amount.substring(new_amount.indexOf("e") + 2)).intValue();
			new_amount = new_amount.substring(0, new_amount.indexOf("e"));
			index = new_amount.indexOf(".");

			if(index != -1) {
				exponent -=  new_amount.length();
				exponent += 1;
				exponent += index;
				new_amount = new_amount.substring(0, index) + new_amount.substring(index + 1);
			}

			if(exponent > 0) {
				for(int idx=0; idx < exponent; idx++)
					new_amount += "0";
			} else {
					new_amount = new_amount.substring(0, new_amount.length() + exponent) + "." + new_amount.substring(new_amount.length() + exponent);
			}
		} else if(new_amount.indexOf("E") != -1) {
			exponent = Integer.valueOf(new_amount.substring(new_amount.indexOf("E") + 1)).intValue();
			new_amount = new_amount.substring(0, new_amount.indexOf("E"));
			index = new_amount.indexOf(".");

			if(index != -1) {
				// The point is removed and the exponent is shifted by the digits that followed it:
				// "1.0E7" gives 7 - 3 + 1 + 1 = 6 and "10", then six zeros give "10000000".
				exponent -=  new_amount.length();
				exponent += 1;
				exponent += index;
				new_amount = new_amount.substring(0, index) + new_amount.substring(index + 1);
			}

			if(exponent > 0) {
				for(int idx=0; idx < exponent; idx++)
					new_amount += "0";
			} else {
					// Zeros in front when the point falls before the first digit
					while(new_amount.length() + exponent < 0)
						new_amount = "0" + new_amount;
					new_amount = new_amount.substring(0, new_amount.length() + exponent) + "." + new_amount.substring(new_amount.length() + exponent);
			}

		}

		// For example "1.5E-4" reaches this point as ".00015", is cut to ".0001", then to ".00",
		// and ends as "0.00".
		if(new_amount.indexOf(".") == -1)
			new_amount = new_amount + ".0000";

		// Four decimals at most, of which the last two are cut below
		if(new_amount.length() - new_amount.indexOf(".") > 5)
			new_amount = new_amount.substring(0, new_amount.indexOf(".") + 5);

		while(new_amount.length() < 5)
			new_amount = new_amount + "0";

		while(new_amount.charAt(new_amount.length() - 5) != '.')
			new_amount = new_amount + "0";

		new_amount = new_amount.substring(0, new_amount.length() - 2);

		if(new_amount.length() == 3)
			new_amount = "0" + new_amount;

		if(negative) 
			return "-" + new_amount;
		else
			return new_amount;

	}


	/**
	 * Reads all payment records for the pledge; returns false, after a status message, on any URL,
	 * connection or read failure or on an "Error:" line.
	 */
	private boolean get_payments() {
		String loc = getCodeBase().toString() + "../../scripts/mill/PPayment.dll?GetPayments?";  
		loc += "User=" + UserID + "&KeyFile=" + LinkFile + "&TimeID=" + PledgeTime;

		String line;

		try {
			url = new URL(loc);
		} catch(MalformedURLException e) {
			show_message("URL Error: " + e);
			return false;
		}
		URLConnection urlcon;
		try {
			urlcon = url.openConnection();
		} catch(IOException e) {
			show_message("Connection Error: " + e);
			return false;
		}
		// Caching is turned off so each request reaches the server.
		urlcon.setUseCaches(false);
		BufferedReader myRead;
		try {
			myRead = new BufferedReader(new InputStreamReader(urlcon.getInputStream()));
		} catch(IOException e) {
			show_message("Read Error: " + e);
			return false;
		}
		while(true) {
			try {
				line = myRead.readLine();
			} catch(IOException e) {
				show_message("Result Error: " + e);
				return false;
			}
			if(line == null)
				break;
			// Only lines that do not start with "Error:" are kept; lines already added stay in
			// payments when an error line aborts the read.
			if(line.substring(0, 6).equals("Error:")) {
				show_message(line);
				return false;
			}
			payments.addElement(line);
		}
		return true;
	}

	/**
	 * Reads the pledge amount from the first response line and drains the rest; an empty response
	 * leaves pledge_amount at 0.
	 */
	private boolean get_pledge_amount() {
		String line;
		String loc = getCodeBase().toString() + "../../scripts/mill/PPayment.dll?GetPledgeAmount?KeyFile=";
		loc += LinkFile + "&User=" + UserID + "&TimeID=" + PledgeTime;

		try {
			url = new URL(loc);
		} catch(MalformedURLException e) {
			show_message("URL Error: " + e);
			return false;
		}
		URLConnection urlcon;
		try {
			urlcon = url.openConnection();
		} catch(IOException e) {
			show_message("Connection Error: " + e);
			return false;
		}
		urlcon.setUseCaches(false);
		BufferedReader myRead;
		try {
			myRead = new BufferedReader(new InputStreamReader(urlcon.getInputStream()));
		} catch(IOException e) {
			show_message("Read Error: " + e);
			return false;
		}
		try {
			line = myRead.readLine();
		} catch(IOException e) {
			show_message("Result Error: " + e);
			return false;
		}
		// The first line must be a plain number unless it starts with "Error:".
		if(line != null) {
			if(line.length() > 5 && line.substring(0, 6).equals("Error:")) {
				show_message(line);
				return false;
			}
			pledge_amount = Double.valueOf(line).doubleValue();
		}
		while(true) {
			try {
				line = myRead.readLine();
			} catch(IOException e) {
				show_message("Result Error: " + e);
				return false;
			}
			if(line == null)
				break;
		}
		return true;
	}

	/**
	 * Sends one slot's new amount, date, balance and billable flag for its time id; the response
	 * is read to the end and any "Error:" line fails the call after showing the error dialog.
	 */
	private boolean update_entry(int index) {
		String line;
		String loc = getCodeBase().toString() + "../../scripts/mill/PPayment.dll?UpdatePayment?TimeID=";
		loc += timeid[index];
		// format_field keeps amounts out of exponent form in the query, for example 1.0E7 is sent
		// as 10000000.00.
		loc += "&Due=" + format_field(String.valueOf(billamount[index]));
		loc += "&Date=" + duedate[index];
		loc += "&Balance=" + format_field(String.valueOf(balance[index]));
		loc += "&Billable=" + billable[index];
		loc += "&User=" + UserID;

		try {
			url = new URL(loc);
		} catch(MalformedURLException e) {
			show_error(e.toString(), "URL Error");
			return false;
		}
		URLConnection urlcon;
		try {
			urlcon = url.openConnection();
		} catch(IOException e) {
			show_error(e.toString(), "Connection Error");
			return false;
		}
		urlcon.setUseCaches(false);
		BufferedReader myRead;
		try {
			myRead = new BufferedReader(new InputStreamReader(urlcon.getInputStream()));
		} catch(IOException e) {
			show_error(e.toString(), "Read Error");
			return false;
		}
		while(true) {
			try {
				line = myRead.readLine();
			} catch(IOException e) {
				show_error(e.toString(), "Result Error");
				return false;
			}
			if(line == null)
				break;
			if(line.length() > 5 && line.substring(0, 6).equals("Error:")) {
				show_error(line, "Error");
				return false;
			}
		}
		return true;
	}

	/**
	 * Sends a new slot with the pledge, key file and id it belongs to; it has no time id. Failures
	 * show the error dialog and return false.
	 */
	private boolean insert_entry(int index) {
		String line;
		String loc = getCodeBase().toString() + "../../scripts/mill/PPayment.dll?InsertPayment?Due=";
		loc += format_field(String.valueOf(billamount[index]));
		loc += "&Date=" + duedate[index];
		loc += "&Balance=" + format_field(String.valueOf(balance[index]));
		loc += "&Billable=" + billable[index];
		loc += "&User=" + UserID;
		loc += "&LinkFile=" + LinkFile;
		loc += "&PledgeTime=" + PledgeTime;
		loc += "&ID=" + Const_ID;
		try {
			url = new URL(loc);
		} catch(MalformedURLException e) {
			show_error(e.toString(), "URL Error");
			return false;
		}
		URLConnection urlcon;
		try {
			urlcon = url.openConnection();
		} catch(IOException e) {
			show_error(e.toString(), "Connection Error");
			return false;
		}
		urlcon.setUseCaches(false);
		BufferedReader myRead;
		try {
			myRead = new BufferedReader(new InputStreamReader(urlcon.getInputStream()));
		} catch(IOException e) {
			show_error(e.toString(), "Read Error");
			return false;
		}
		while(true) {
			try {
				line = myRead.readLine();
			} catch(IOException e) {
				show_error(e.toString(), "Result Error");
				return false;
			}
			if(line == null)
				break;
			if(line.length() > 5 && line.substring(0, 6).equals("Error:")) {
				show_error(line, "Error");
				return false;
			}
		}
		return true;
	}

	/**
	 * Asks the server to delete the slot's time id; failures show the error dialog and return
	 * false.
	 */
	private boolean delete_entry(int index) {
		String line;
		String loc = getCodeBase().toString() + "../../scripts/mill/PPayment.dll?DeletePayment?TimeID=";
		loc += timeid[index];
		loc += "&User=" + UserID;
		try {
			url = new URL(loc);
		} catch(MalformedURLException e) {
			show_error(e.toString(), "URL Error");
			return false;
		}
		URLConnection urlcon;
		try {
			urlcon = url.openConnection();
		} catch(IOException e) {
			show_error(e.toString(), "Connection Error");
			return false;
		}
		urlcon.setUseCaches(false);
		BufferedReader myRead;
		try {
			myRead = new BufferedReader(new InputStreamReader(urlcon.getInputStream()));
		} catch(IOException e) {
			show_error(e.toString(), "Read Error");
			return false;
		}
		while(true) {
			try {
				line = myRead.readLine();
			} catch(IOException e) {
				show_error(e.toString(), "Result Error");
				return false;
			}
			if(line == null)
				break;
			if(line.length() > 5 && line.substring(0, 6).equals("Error:")) {
				show_error(line, "Error");
				return false;
			}
		}
	return true;
	}

	/**
	 * Writes to the browser status bar.
	 */
	public void show_message(String message) {
		getAppletContext().showStatus(message);
	}



	/**
	 * Pads with spaces and cuts to exactly length characters: "ab" with length 4 gives "ab  ", and
	 * longer input is truncated.
	 */
	public String pad_string(String instr, int length){
		int count = 0;
		while(count <= length && instr.length() <= length){
			instr += " ";
			count++;
		}
		return instr.substring(0, length);

	}


	/**
	 * Hides both dialogs when the applet is destroyed.
	 */
	public void destroy() {
		md.setVisible(false);
		em.setVisible(false);
	}

	/**
	 * Walks up the parent chain to the first Frame; returns null when there is none.
	 */
	public Frame getParentFrame (Component thisFrame){
		Component aFrame = thisFrame;
		if (aFrame instanceof Frame) {return (Frame)aFrame;}
		aFrame = aFrame.getParent();
		if (aFrame == null) {return null;}
		if (aFrame instanceof Frame) {return (Frame)aFrame;}
		while (true){
			aFrame = aFrame.getParent();
			if (aFrame == null) {break;}
			if (aFrame instanceof Frame) {break;}
		}
		return (Frame)aFrame;
	}


	/**
	 * Closes the payment dialog and re-enables the list and Cancel, which disable_applet had
	 * turned off; determine_buttons sets the rest.
	 */
	public void killme() {
		md.setVisible(false);

		payList.setEnabled(true);
		Cancel.setEnabled(true);
		determine_buttons();
		theParent.requestFocus();
	}


	/**
	 * After a failed finish the list is disabled and the buttons removed, so reset_screen restores
	 * them.
	 */
	public void removeError() {
		em.setVisible(false);

		if(!payList.isEnabled())
			reset_screen();
	}


	/**
	 * Shows the error dialog centred as 350 by 184; the cursor goes back to default first, undoing
	 * the wait cursor set by FinishedClicked.
	 */
	public void show_error(String message, String title) {

		theParent.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));


		em.setTitle(title);
		em.setlabel(message);

		int mytop = screenSize.height/2 - 92;
		int myleft = screenSize.width/2 - 175;

		em.pack();
		em.setBounds(myleft, mytop, 350, 184);
		em.myshow();
		em.setVisible(true);
	}

}
