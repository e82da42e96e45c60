/*
 * Drives the payment dialog's MyCalendar through the PageTest helpers, pressing its buttons as a
 * user would. The first test opens the dialog with New, steps it by month and by year, checks each
 * month with assertMonth, then picks a day and checks the date that reaches the applet from the
 * picked day and from typed dates. The second test checks that Cancel and a window-system close
 * both empty the dialog and leave the schedule and its buttons as they were opened.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Button;
import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.event.WindowEvent;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import org.junit.Test;

// The payment dialog's calendar, and closing the dialog
public class PayBoxTest extends PageTest {

	// The calendar shows the month's own days, day 1 under its weekday
	void assertMonth(MyCalendar cal, YearMonth month) {
		// Only the day buttons have all-digit labels, so the count should match the month's
		// length: 28, 29, 30 or 31.
		int days = 0;
		for (Component c : cal.getComponents())
			if (((Button)c).getLabel().matches("\\d+"))
				days++;
		assertEquals(month.format(DateTimeFormatter.ofPattern("MMM yyyy", Locale.US)), cal.mth.getLabel());
		assertEquals(month.lengthOfMonth(), days);
		// Each weekday column is 25 pixels wide, with Sunday at 0. getDayOfWeek runs from Monday 1
		// to Sunday 7, and % 7 turns Sunday into 0, so a month starting on a Wednesday puts day 1
		// at x = 75.
		assertEquals(25 * (month.atDay(1).getDayOfWeek().getValue() % 7), cal.day1.getX());
	}

	@Test
	public void choosesDueDate() throws Exception {
		open();
		press(applet.New);
		MyCalendar cal = applet.md.mycal;
		YearMonth month = YearMonth.now();
		assertMonth(cal, month);
		// A year of months forward, through each length
		for (int i = 0; i < 12; i++) {
			// Twelve forward steps pass months of every length and cross into the next year.
			press(cal.monthfor);
			month = month.plusMonths(1);
			assertMonth(cal, month);
		}
		press(cal.yearfor);
		assertMonth(cal, month = month.plusYears(1));
		press(cal.monthback);
		assertMonth(cal, month = month.minusMonths(1));
		press(cal.yearback);
		assertMonth(cal, month = month.minusYears(1));
		// Pressing the month label is expected to leave the shown month unchanged.
		press(cal.mth);
		assertMonth(cal, month);
		press(cal.day5);
		// Add copies the picked day into the due-date field in the long form, such as "March 05,
		// 2026".
		press(applet.md.Add);
		assertEquals(month.atDay(5).format(DateTimeFormatter.ofPattern("MMMM dd, yyyy", Locale.US)), applet.md.txtDueDate.getText());
		fill("10", "0", applet.md.txtDueDate.getText());
		// The applet keeps the due date as yyyyMMdd, such as 20240305.
		assertEquals(month.atDay(5).format(DateTimeFormatter.BASIC_ISO_DATE), applet.duedate[applet.count_items - 1]);
		// The typed forms
		for (String typed : new String[] { "3/5/24", "03-05-2024", "March 5, 2024" }) {
			// Each of the three typed forms is read month first, with "24" taken as 2024, so all
			// give the same stored date.
			press(applet.New);
			fill("10", "0", typed);
			assertEquals(typed, "20240305", applet.duedate[applet.count_items - 1]);
		}
		press(applet.New);
		// 2023 is not a leap year, so February 29 is refused and the dialog stays open.
		fill("10", "0", "2/29/2023");
		assertEquals("The due date is invalid.", applet.md.e_mess.getText());
		assertTrue(applet.md.isVisible());
	}

	@Test
	public void closingDialogReturnsUnchanged() throws Exception {
		open();
		press(applet.Edit);
		press(applet.md.mycal.monthfor);
		press(applet.md.Cancel);
		assertFalse(applet.md.isVisible());
		// After Cancel the calendar holds no components. On New it is rebuilt at the current
		// month, not the month it was moved to.
		assertEquals(0, applet.md.mycal.getComponentCount());
		press(applet.New);
		assertMonth(applet.md.mycal, YearMonth.now());
		press(applet.md.mycal.monthback);
		// Closed as the window system closes it, once the user is in its amount field
		KeyboardFocusManager focus = KeyboardFocusManager.getCurrentKeyboardFocusManager();
		// Focus moves asynchronously, so the test asks for it again every 100 ms, for up to 5
		// seconds.
		for (int i = 0; i < 50 && focus.getFocusOwner() != applet.md.txtDue; i++) {
			onScreen(() -> applet.md.txtDue.requestFocus());
			Thread.sleep(100);
		}
		assertSame(applet.md.txtDue, focus.getFocusOwner());
		// The dialog is closed as the window system would close it, not through its Cancel button.
		onScreen(() -> applet.md.dispatchEvent(new WindowEvent(applet.md, WindowEvent.WINDOW_CLOSING)));
		assertFalse(applet.md.isVisible());
		assertEquals(0, applet.md.getComponentCount());
		// The seeded schedule is still there: two rows and $100.00 left to schedule.
		assertEquals(2, applet.payList.getItemCount());
		assertEquals("02/01/2026 $100.00 $100.00 Y", row(0));
		assertEquals("$100.00", applet.d_amount.getText());
		assertTrue(applet.payList.isEnabled());
		assertTrue(applet.New.isEnabled() && applet.Edit.isEnabled() && applet.Cancel.isEnabled());
	}
}
