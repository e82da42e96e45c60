import static org.junit.Assert.assertTrue;

import java.awt.Button;
import java.awt.Component;
import java.awt.Event;
import java.awt.EventQueue;
import java.net.URL;
import org.junit.After;
import org.junit.Before;

/**
 * Opens Payments as its page does, in the browser stand-in against the PPayment.dll stand-in on
 * the seed data, and works it as a user does: its events go through handleEvent and action.
 */
public abstract class PageTest {
	static final String PLEDGE = "KeyFile=PLEDGE&TimeID=2026010512000";
	PPaymentServer server;
	AppletHost host;
	Payments applet;
	String base;

	@Before
	public void startServer() throws Exception {
		server = new PPaymentServer(0, "stubs/pledges.txt");
		base = "http://127.0.0.1:" + server.getPort() + "/applets/payments/";
	}

	@After
	public void stop() throws Exception {
		if (host != null)
			onScreen(() -> host.leave());
		server.stop();
	}

	// The page's parameters, then those given
	void open(String... params) throws Exception {
		String args[] = { "PledgeTime=2026010512000", "KeyFile=PLEDGE", "UserID=tester", "ID=77",
			"access=1111", "CancelURL=cancel.html", "FinishURL=finish.html" };
		String all[] = new String[args.length + params.length];
		System.arraycopy(args, 0, all, 0, args.length);
		System.arraycopy(params, 0, all, args.length, params.length);
		if (host != null)
			onScreen(() -> host.leave());
		onScreen(() -> {
			applet = new Payments();
			host = new AppletHost(applet, new URL(base), all);
			host.open();
		});
	}

	// A click on the button, which the user sees and can press
	void press(Button b) throws Exception {
		assertTrue(b.getLabel() + " can't be pressed", b.isShowing() && b.isEnabled());
		onScreen(() -> b.postEvent(new Event(b, Event.ACTION_EVENT, b.getLabel())));
	}

	// A key pressed on the focused component
	void key(Component c, int key) throws Exception {
		assertTrue(c.isShowing() && c.isEnabled());
		onScreen(() -> c.postEvent(new Event(c, 0, Event.KEY_PRESS, 0, 0, key, 0)));
	}

	// A click on a row of the list
	void select(int row) throws Exception {
		onScreen(() -> {
			applet.payList.select(row);
			applet.payList.postEvent(new Event(applet.payList, Event.LIST_SELECT, row));
		});
	}

	// The dialog's fields filled in, then its Finished
	void fill(String due, String paid, String date) throws Exception {
		onScreen(() -> {
			applet.md.txtDue.setText(due);
			applet.md.txtPaid.setText(paid);
			applet.md.txtDueDate.setText(date);
		});
		press(applet.md.OK);
	}

	// A row as it reads, blanks folded
	String row(int i) {
		return applet.payList.getItem(i).trim().replaceAll("\\s+", " ");
	}

	// What the server holds for the pledge: TimeID, due, date, balance and billable a payment
	String held() {
		String held = "";
		for (String p : server.command("GetPayments?User=tester&" + PLEDGE).split("\n"))
			if (p.length() > 131)
				held += p.substring(0, 13) + " " + p.substring(63, 93).trim() + " " + p.substring(93, 101)
					+ " " + p.substring(101, 131).trim() + " " + p.charAt(131) + "\n";
		return held;
	}

	interface Step {
		void run() throws Exception;
	}

	void onScreen(Step step) throws Exception {
		Exception failed[] = new Exception[1];
		EventQueue.invokeAndWait(() -> {
			try {
				step.run();
			} catch (Exception e) {
				failed[0] = e;
			}
		});
		if (failed[0] != null)
			throw failed[0];
	}
}
