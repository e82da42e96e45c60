import java.util.Calendar;

/**
 * The date kept by MyCalendar. Months run 1 to 12 and weekdays 0 (Sunday) to 6 (Saturday).
 */
class BCalendar {
	// Starts as today
	Calendar cal = Calendar.getInstance();

	public int getYear() {
		return cal.get(Calendar.YEAR);
	}
	public int getMonth() {
		return cal.get(Calendar.MONTH) + 1;
	}
	public int getDay() {
		return cal.get(Calendar.DAY_OF_MONTH);
	}
	// Weekday of the first of this month, 0 for Sunday to 6 for Saturday
	public int getFirstDayOfMonth() {
		Calendar first = (Calendar)cal.clone();
		first.set(Calendar.DAY_OF_MONTH, 1);
		return first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
	}
	public void setDate(int year, int month, int day) {
		cal.set(year, month - 1, day);
	}
}
