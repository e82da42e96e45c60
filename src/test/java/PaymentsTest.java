import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.KeyboardFocusManager;
import java.net.CacheRequest;
import java.net.CacheResponse;
import java.net.ResponseCache;
import java.net.URI;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import org.junit.Test;

// The Payments applet on the browser and server stand-ins
public class PaymentsTest extends PageTest {

	@Test
	public void opensSchedule() throws Exception {
		// A cache such as the browser's is not asked
		Vector<URI> cached = new Vector<URI>();
		// A default response cache records every URI it is asked about. Expecting it empty means
		// the applet's requests never consult a cache.
		ResponseCache.setDefault(new ResponseCache() {
			public CacheResponse get(URI uri, String method, Map<String, List<String>> headers) {
				cached.add(uri);
				return null;
			}
			public CacheRequest put(URI uri, URLConnection con) {
				return null;
			}
		});
		try {
			open();
		} finally {
			// The cache is reset even if the page fails to open, so other tests are not affected.
			ResponseCache.setDefault(null);
		}
		assertEquals(new Vector<URI>(), cached);
		assertEquals(2, applet.payList.getItemCount());
		assertEquals("02/01/2026 $100.00 $100.00 Y", row(0));
		assertEquals("03/01/2026 $100.00 $0.00 Y", row(1));
		// Pledged $300. Paid so far $100. Left to schedule is $300 − 2 × $100 due = $100. The
		// change in paid since opening is $0.
		assertEquals("$300.00", applet.p_amount.getText());
		assertEquals("$100.00", applet.paid_amount.getText());
		assertEquals("$100.00", applet.d_amount.getText());
		assertEquals("$0.00", applet.c_paid.getText());
		assertTrue(applet.New.isEnabled());
		assertFalse(applet.Finished.isEnabled());
	}

	@Test
	public void unknownPledgeIsRefused() throws Exception {
		// The later PledgeTime overrides the page's value. The server then answers with an error
		// that appears on the status line.
		open("PledgeTime=1999");
		assertTrue(host.status, host.status.startsWith("Error: pledge 1999"));
		assertFalse(applet.payList.isEnabled());
		assertEquals(0, applet.payList.getItemCount());
		assertFalse(applet.New.isEnabled());
	}

	@Test
	public void addsPaymentInDateOrder() throws Exception {
		open();
		press(applet.New);
		assertTrue(applet.md.isVisible());
		assertEquals("New Payment", applet.md.getTitle());
		// February 15 sorts between the two seeded dates, so it becomes row 1. The dues now total
		// $300, which leaves $0.00 to schedule.
		fill("100", "0", "2/15/2026");
		assertFalse(applet.md.isVisible());
		assertEquals(3, applet.payList.getItemCount());
		assertEquals("02/15/2026 $100.00 $0.00 Y", row(1));
		assertEquals("$0.00", applet.d_amount.getText());
		assertTrue(applet.Finished.isEnabled());
		// In each test where Finished is enabled, the dues add up to the $300 pledged.
		assertFalse(applet.New.isEnabled());
		// Amounts whose difference is no whole number of cents in binary, or too small for plain notation
		open();
		press(applet.New);
		// 10.10 − 0.30 has no exact binary value, yet both amounts should show to the cent.
		fill("10.10", "0.30", "2/10/2026");
		assertEquals("02/10/2026 $10.10 $0.30 Y", row(1));
		press(applet.New);
		// 0.00001 would print as 1.0E-5 by Double.toString, but it is shown here as $0.00.
		fill("0.00001", "0", "2/11/2026");
		assertEquals("02/11/2026 $0.00 $0.00 Y", row(2));
		// The first payment of a pledge
		server.command("DeletePayment?TimeID=2026010512001");
		server.command("DeletePayment?TimeID=2026010512002");
		open();
		press(applet.New);
		fill("300", "0", "2/15/2026");
		assertEquals("02/15/2026 $300.00 $0.00 Y", row(0));
		assertTrue(applet.Finished.isEnabled());
	}

	@Test
	public void dialogRefusesBadAmountsAndDates() throws Exception {
		open();
		press(applet.New);
		// Each case gives the due amount, the amount paid, the date and the expected message. In
		// the third case a letter O stands where a zero would be.
		String cases[][] = {
			{ "10", "", "", "The amount paid must be entered." },
			{ "-10", "0", "", "The due amount must be positive." },
			{ "1O", "0", "", "The due amount contains an invalid character." },
			{ "0", "0", "", "The due amount must be greater than 0." },
			{ "10", "20", "", "The due amount cannot be less than the amount paid." },
			{ "10", "0", "2/30/2026", "The due date is invalid." } };
		for (String c[] : cases) {
			fill(c[0], c[1], c[2]);
			assertEquals(c[3], applet.md.e_mess.getText());
			assertTrue(applet.md.isVisible());
		}
		assertEquals(2, applet.payList.getItemCount());
	}

	@Test
	public void editsPayment() throws Exception {
		open();
		// Row 1 is the March 1 payment.
		select(1);
		press(applet.Edit);
		assertEquals("Edit Payment", applet.md.getTitle());
		assertEquals("100.00", applet.md.txtDue.getText());
		assertEquals("0.00", applet.md.txtPaid.getText());
		assertEquals("March 01, 2026", applet.md.txtDueDate.getText());
		fill("100", "40", "1/15/2026");
		// Moved to January 15, it sorts to the top. Paid rises from $100 to $140, so the change
		// since opening is 100 − 140 = −40.
		assertEquals("01/15/2026 $100.00 $40.00 Y", row(0));
		assertEquals("02/01/2026 $100.00 $100.00 Y", row(1));
		assertEquals("$-40.00", applet.c_paid.getText());
		assertFalse(applet.Finished.isEnabled());
		// An amount just below a whole cent in binary
		press(applet.Edit);
		fill("1.15", "1.15", "1/15/2026");
		press(applet.Edit);
		assertEquals("1.15", applet.md.txtPaid.getText());
	}

	@Test
	public void deletesPayment() throws Exception {
		open();
		select(0);
		press(applet.Delete);
		assertEquals(1, applet.payList.getItemCount());
		assertEquals("03/01/2026 $100.00 $0.00 Y", row(0));
		// Deleting the first row removes $100 due and $100 paid. That leaves 300 − 100 = $200 to
		// schedule, and the change in paid is 100 − 0 = $100.
		assertEquals("$200.00", applet.d_amount.getText());
		assertEquals("$100.00", applet.c_paid.getText());
		// Deleted after an edit whose figures leave a residue in binary
		open();
		select(1);
		press(applet.Edit);
		fill("0.09", "0.07", "3/1/2026");
		select(1);
		press(applet.Delete);
		assertEquals(1, applet.payList.getItemCount());
		assertEquals("$0.00", applet.c_paid.getText());
	}

	@Test
	public void savesChangesThenLeaves() throws Exception {
		open();
		select(1);
		press(applet.Delete);
		select(0);
		press(applet.Edit);
		// After the delete and the edit, the dues are 150 + 150 = 300, so Finished becomes
		// enabled.
		fill("150", "100", "2/1/2026");
		press(applet.New);
		fill("150", "0", "4/1/2026");
		assertTrue(applet.Finished.isEnabled());
		press(applet.Finished);
		assertEquals(base + "finish.html main", host.left);
		String held[] = held().split("\n");
		assertEquals(2, held.length);
		// The edited payment keeps its TimeID, and its balance is due minus paid: 150 − 100 = 50.
		// The new payment gets a fresh 13-digit TimeID.
		assertEquals("2026010512001 150.00 20260201 50.00 Y", held[0]);
		assertTrue(held[1], held[1].matches("\\d{13} 150.00 20260401 150.00 Y"));
	}

	@Test
	public void refusedSaveShowsErrorThenOk() throws Exception {
		open();
		select(1);
		press(applet.Edit);
		fill("200", "0", "3/2/2026");
		// Meanwhile the payment goes at the server
		server.command("DeletePayment?TimeID=2026010512002&User=other");
		press(applet.Finished);
		assertTrue(applet.em.isVisible());
		assertEquals("Error: payment 2026010512002 not found", applet.em.message.getText());
		// Finished leaves the applet while the error shows and is back once OK is pressed.
		// host.left stays null because the page is not left.
		assertNull(applet.Finished.getParent());
		press(applet.em.OK);
		assertFalse(applet.em.isVisible());
		assertSame(applet, applet.Finished.getParent());
		assertTrue(applet.payList.isEnabled());
		assertTrue(applet.Finished.isEnabled());
		assertNull(host.left);
	}

	@Test
	public void retryAfterRefusalSendsTheRest() throws Exception {
		// The delete is taken, the insert refused; the retry sends the insert alone
		open();
		select(1);
		press(applet.Delete);
		press(applet.New);
		fill("200", "0", "4/1/2026");
		// Meanwhile the pledge is closed at the server, then opened again
		String pledged = server.pledges.remove("PLEDGE 2026010512000");
		press(applet.Finished);
		assertEquals("Error: pledge 2026010512000 not found in PLEDGE", applet.em.message.getText());
		press(applet.em.OK);
		server.pledges.put("PLEDGE 2026010512000", pledged);
		press(applet.Finished);
		assertEquals(base + "finish.html main", host.left);
		// The server holds two payments: the seeded one left after the delete, and the insert,
		// sent once.
		assertEquals(2, held().split("\n").length);
	}

	@Test
	public void cancelLeavesWithoutSaving() throws Exception {
		// Cancel goes to CancelURL in the given target, and the server still holds both payments.
		open("CancelTarget=_top");
		press(applet.Delete);
		press(applet.Cancel);
		assertEquals(base + "cancel.html _top", host.left);
		assertEquals(2, held().split("\n").length);
	}

	@Test
	public void keyboardMovesFocusAndPresses() throws Exception {
		open();
		// Key 9 is Tab, which moves focus from the list to New. Key 10 is Enter, which then
		// presses New.
		key(applet.payList, 9);
		KeyboardFocusManager focus = KeyboardFocusManager.getCurrentKeyboardFocusManager();
		for (int i = 0; i < 50 && focus.getFocusOwner() != applet.New; i++)
			Thread.sleep(100);
		assertSame(applet.New, focus.getFocusOwner());
		key(applet.New, 10);
		assertTrue(applet.md.isVisible());
	}

	@Test
	public void accessFlagsGovernButtons() throws Exception {
		// With 1100, Edit stays enabled while Delete and New are turned off. The page's default of
		// 1111 leaves all three on.
		open("access=1100");
		assertTrue(applet.Edit.isEnabled());
		assertFalse(applet.Delete.isEnabled());
		assertFalse(applet.New.isEnabled());
		// A blank first flag leaves Edit and Delete as they are
		open("access= 000");
		assertTrue(applet.Edit.isEnabled());
		assertTrue(applet.Delete.isEnabled());
		assertFalse(applet.New.isEnabled());
	}
}
