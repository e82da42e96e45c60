import java.awt.Button;
import java.awt.Component;
import java.awt.Event;
import java.awt.Font;
import java.awt.Panel;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Panel with absolute layout showing one month as 25x20 buttons in seven columns. CDate stays null
 * until show_calendar runs, and change_date reads it.
 */
class MyCalendar extends Panel
{
	private static final long serialVersionUID = 7148949835128273953L;
	char calendar;
	//first position for calendar dates
	int firstpos;
	//number of weeks and days shown
	int num_weeks,num_days;
	//The date selected in the calendar
	BCalendar CDate;
	//The display buttons
	Button yearback = new Button("<<");
	Button monthback = new Button("<");
	Button mth = new Button("");
	Button monthfor = new Button(">");
	Button yearfor = new Button(">>");
	Button sunday = new Button("S");
	Button monday = new Button("M");
	Button tuesday = new Button("T");
	Button wednesday = new Button("W");
	Button thursday = new Button("T");
	Button friday = new Button("F");
	Button saturday = new Button("S");
	Button day1 = new Button("1");
	Button day2 = new Button("2");
	Button day3 = new Button("3");
	Button day4 = new Button("4");
	Button day5 = new Button("5");
	Button day6 = new Button("6");
	Button day7 = new Button("7");
	Button day8 = new Button("8");
	Button day9 = new Button("9");
	Button day10 = new Button("10");
	Button day11 = new Button("11");
	Button day12 = new Button("12");
	Button day13 = new Button("13");
	Button day14 = new Button("14");
	Button day15 = new Button("15");
	Button day16 = new Button("16");
	Button day17 = new Button("17");
	Button day18 = new Button("18");
	Button day19 = new Button("19");
	Button day20 = new Button("20");
	Button day21 = new Button("21");
	Button day22 = new Button("22");
	Button day23 = new Button("23");
	Button day24 = new Button("24");
	Button day25 = new Button("25");
	Button day26 = new Button("26");
	Button day27 = new Button("27");
	Button day28 = new Button("28");
	Button day29 = new Button("29");
	Button day30 = new Button("30");
	Button day31 = new Button("31");
	//Array that contains the calendar buttons
	Button alldays[] = { day1,day2,day3,day4,day5,day6,day7,day8,day9,day10,day11,day12,day13,day14,day15,
					 day16,day17,day18,day19,day20,day21,day22,day23,day24,day25,day26,day27,day28,day29,day30,day31 };
	
	//Constructor
	MyCalendar()
	{
		//set the layout
		setLayout(null);
	}
	
	//Action
	public boolean action(Event evt,Object arg)
	{
		String s = "";
		if (evt.target instanceof Button)
		{
			s = (String)arg;								
			// Navigation uses the negative codes -1 to -4 so they cannot clash with day labels 1
			// to 31; any label not matched here is parsed as a day number.
			if (s.equals(">>"))			change_date(-1);
			else if (s.equals("<"))		change_date(-3);
			else if (s.equals(">"))		change_date(-2);
			else if (s.equals("<<"))	change_date(-4);
			else if (s.equals("S"))		{ }
			else if (s.equals("M"))		{ }
			else if (s.equals("T"))		{ }
			else if (s.equals("W"))		{ }
			else if (s.equals("F"))		{ }
			// The month and year label is no day
			else if (evt.target == mth)	{ }
			else change_date(Integer.parseInt(s));
		}	
		// Returning true marks the event as handled in the AWT 1.0 event model.
		return true;
	}
	public BCalendar return_date()
	{
		return CDate;
	}
	//Show the calendar
	public void show_calendar()
	{
		//create new date for today
		Date date = new Date();
		//String Months
		String Months[] = { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec" };
		//The date presently selected in the calendar
		//Start it as today's Date
		BCalendar Today = new BCalendar();
		//Var to store the numeric month of present date
		int month;
		//Var to store numeric year
		int nyear;
		//special date
		String mydate = "";
		//create font to display the dates with
		setFont(new Font("TimesRoman", Font.PLAIN,12));
		//create buttons for month and  year forward and backward
		addPosition(yearback,0,0,25,20);
		addPosition(monthback,25,0,25,20);
		month = Today.getMonth();
		nyear = Today.getYear();
		mydate = Months[month-1] +" "+ String.valueOf(nyear);
		mth.setLabel(mydate);
		//show month and year buttons
		addPosition(mth,50,0,75,20);
		addPosition(monthfor,125,0,25,20);
		addPosition(yearfor,150,0,25,20);
		//create the buttons with titles of days
		addPosition(sunday,0,20,25,20);
		addPosition(monday,25,20,25,20);
		addPosition(tuesday,50,20,25,20);
		addPosition(wednesday,75,20,25,20);
		addPosition(thursday,100,20,25,20);
		addPosition(friday,125,20,25,20);
		addPosition(saturday,150,20,25,20);
		//create buttons for all days of month
		show_days(Today);
		//update date today
		CDate = Today;
	}
	//
	//Change the present date to a specified number of 
	//years, months or days forwards or backwards
	//
	private void change_date( int increase_date )
	{
		int month,nyear;
		//Var to store day date
		int  day_date;
		//months
		String Months[] = { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec" };
		//number of days in this month
		int num_day;
		String mydate;
		//Get numeric month
		month = CDate.getMonth(); 
		//Get numeric year
		nyear = CDate.getYear();	  
        	//Get day of month that date is on
		day_date = CDate.getDay();
		//evaluate date adjusting code
		switch(  increase_date ) {
			case -1: nyear = nyear + 1;
				//Get daysof month
				num_day = month_days( month, nyear );
				// Keeps the day within the target month's length, so day 31 moved into a 30-day
				// month becomes 30.
				if ( day_date > num_day ) day_date = num_day;
				break;
			case -2: month = month + 1;
				if ( month == 13 ) { month = 1; nyear = nyear + 1; }
				num_day = month_days( month, nyear );
				if ( day_date > num_day ) day_date = num_day;
				break;
			case -3: month = month - 1;
				if ( month == 0 ) { month = 12; nyear = nyear - 1; }
				//Get daysof month
				num_day = month_days( month, nyear );
				if ( day_date > num_day ) day_date = num_day;
				break;
			case -4: nyear = nyear - 1;
				//Get daysof month
				num_day = month_days( month, nyear );
				if ( day_date > num_day ) day_date = num_day;
				break;
			// A plain day click swaps bold from the old day to the new one and skips the rebuild
			// below; only the negative navigation codes redraw the day buttons.
			default: alldays[day_date-1].setFont(new Font("TimesRoman", Font.PLAIN,12));
				     day_date = increase_date;
				     alldays[day_date-1].setFont(new Font("TimesRoman", Font.BOLD,12));
		}
		//Set the new date
		CDate.setDate( nyear, month, day_date );
		//Show the new date
		mydate = Months[month-1] +" "+ String.valueOf(nyear);
		setFont(new Font("TimesRoman", Font.PLAIN,12));
		mth.setLabel(mydate);
		// remove_days uses the num_days left by the last show_days, so it must run before
		// show_days recomputes that value.
		if ( increase_date < 0 ) { remove_days(); show_days(CDate); }
	}
	//
	//check the year for accuracy
	//
	public String check_year( String tdate )
	{
		String dd;
		int i;
		dd = tdate.trim().toUpperCase();
		if ( dd.equals("") ) return "";
		if ( dd.length() != 2 && dd.length() != 4 ) return "";
		//validate year digits
		for (i=0;i<dd.length();i++)
		{
			if ( !IsNumeric(dd.charAt(i)) ) return "";
		}
		if ( dd.length() == 2 )
		{
			// Two-digit years pivot at 30: "29" becomes "2029" and "30" becomes "1930".
			if ( Integer.parseInt(dd) < 30 ) dd = "20"+dd;
			else dd = "19"+dd;
		}
		return dd;
	}
	//
	//check the month for accuracy
	//
	public String check_month( String tdate )
	{
		String dd;
		dd = tdate.trim().toUpperCase();
		if ( dd.equals("") ) return "";
		//validate month number
		if( IsNumeric( dd.charAt(0)) )
		{
			//check if its one digit
			if ( dd.length() == 1 ) return "0"+dd;
			//check two digits
			if ( IsNumeric( dd.charAt(1)) ) return dd.substring( 0,2 );
			//return one digit
			else return "0" + dd.substring( 0,1 );
		}
		//get month from verbose month
		return mill_month( dd );
	}
	//
	//check the day for accuracy
	//
	public String check_day( String tdate )
	{
		String dd,day;
		dd = tdate.trim().toUpperCase();
		if ( dd.equals("") ) return "";
		//validate day number
		if( IsNumeric( dd.charAt(0)) )
		{
			//check if its one digit
			day = dd.substring( 0,1 );
			if ( dd.length() > 1 )
			{
				if ( IsNumeric( dd.charAt(1)) ) day = day + dd.charAt(1);
				else day = "0" + day;
			}
			else day = "0" + day;
		}
		else day = "";
		return day;
	}
	//
	//Show the days in the calendar
	//
	private void show_days( BCalendar thedate )
	{
		int i;
		//The month shown is that of the date given
		num_days = month_days( thedate.getMonth(), thedate.getYear() );
		// addday moves 25 px right before placing each button, so this starts one column left of
		// day 1's column; a first-day value of 3 gives 50, and day 1 lands at x=75.
		firstpos = ( thedate.getFirstDayOfMonth() *25 ) - 25;
		
		num_weeks = 0;
		//get all days for month and add then to panel
		for ( i=0;i<num_days;i++ )
		{
			addday( alldays[i] );
		}
		//mark the selected day
		set_day( thedate );
	}
	//
	//Get the number of days in the month given
	//
	private int month_days( int month, int nyear )
	{
		int num_day = 31;
		//get number of days for given month
		//February
		if ( month == 2 && ( nyear % 4 == 0 ) && ( nyear % 100 != 0 || nyear % 400 == 0 ) ) num_day = 29;
		else if ( month == 2 ) num_day = 28;
		//April
		else if ( month == 4 ) num_day = 30;
		//June
		else if ( month == 6 ) num_day = 30;
		//September
		else if ( month == 9 ) num_day = 30;
		//November
		else if ( month == 11 ) num_day = 30;

		return num_day;
	 }
	//
	//Add a day to the calendar
	//
	private void addday( Button newday )
	{
		// Kept hidden while added and moved so it appears only at its final bounds; the plain font
		// clears any bold left from an earlier selection.
		newday.setVisible(false);
		firstpos = firstpos + 25;
		// Columns run 0 to 150 in steps of 25; the next step, 175, passes 170, so the button wraps
		// to x=0 of a new 20 px row below the two header rows at y=0 and y=20.
		if ( firstpos > 170 ) { firstpos = 0; num_weeks++; }
		//set the position
		addPosition(newday,firstpos,40 + num_weeks * 20,25,20);
		newday.setVisible(true);
		newday.setFont(new Font("TimesRoman", Font.PLAIN,12));
	}
	//
	//set the date
	//
	private void set_day( BCalendar thedate )
	{
		int mydate;
		//mydate is from 0 thru 30
		mydate = thedate.getDay()-1;	
		//set special bold font for selected day
		alldays[mydate].setFont(new Font("TimesRoman", Font.BOLD,12));
	}
	//
	//Remove calendar
	//
	public void remove_calendar( )
	{
		//remove the buttons
		remove(yearback);
		remove(monthback);
		remove(mth);
		remove(yearfor);
		remove(monthfor);
		remove(sunday);
		remove(monday);
		remove(tuesday);
		remove(wednesday);
		remove(thursday);
		remove(friday);
		remove(saturday);
		remove_days( );
	}
	//
	//Get verbose date
	//
	public String return_verbose_date()
	{
		String ddate,month,day,verbose;
		ddate = String.valueOf( CDate.getYear() );
		month = String.valueOf( CDate.getMonth() );
		if ( month.length() == 1 ) month = "0" + month;
		day = String.valueOf( CDate.getDay() );
		if ( day.length() == 1 ) day = "0" + day;
		// Month and day are zero-padded so the fixed substring offsets below hold; 2024, 3, 5
		// gives "20240305", shown as "March 05, 2024".
		ddate = ddate + month + day;
		
		month = get_verbose_month( ddate.substring(4,6) );
		verbose = month +" "+ ddate.substring(6);
		return verbose +", "+ddate.substring(0,4);
	}
	//
	public String get_verbose_date( String ddate )
	{
		boolean isNum = true;
                for(int i=0;i<ddate.trim().length();i++) {
                     if ( ddate.charAt(i) < '0' || ddate.charAt(i) > '9' ) { isNum = false; break; }
                }
		// Only an eight-digit yyyymmdd string is converted; any other input is returned unchanged.
		if ( isNum && ddate.trim().length() == 8 )
		{
			String month = get_verbose_month( ddate.substring(4,6) );
			String verbose = month +" "+ ddate.substring(6);
			return verbose +", "+ddate.substring(0,4);
		}
		//return the date as it is
		return ddate;
	}
	//
	//get month
	//
	public String get_verbose_month( String month )
	{
		String Months[] = { "January", "February", "March", "April", "May", "June",
							"July", "August", "September", "October", "November", "December" };
		// This is string order, not numeric. Names such as "MARCH" or "march" sort above "12" and
		// reach the name lookup; names under four letters return empty.
		if (( ( month.compareTo("01")<0 ) && (month.compareTo("1")<0) )
				|| (month.compareTo("12")>0)) {
	    	 if ( month.length() > 2 ) {
	    		String cm = month.toLowerCase().substring(0,3);
	    		if ( cm.equals("jan") ) return Months[0];
	    		else if ( cm.equals("feb") ) return Months[1];
	    		else if ( cm.equals("mar") ) return Months[2];
	    		else if ( cm.equals("apr") ) return Months[3];
	    		else if ( cm.equals("may") ) return Months[4];
	    		else if ( cm.equals("jun") ) return Months[5];
	    		else if ( cm.equals("jul") ) return Months[6];
	    		else if ( cm.equals("aug") ) return Months[7];
	    		else if ( cm.equals("sep") ) return Months[8];
	    		else if ( cm.equals("oct") ) return Months[9];
	    		else if ( cm.equals("nov") ) return Months[10];
	    		else if ( cm.equals("dec") ) return Months[11];
	         }
	         return "";
	     } else {
	   		return Months[Integer.parseInt(month)-1];
	     }

	}
//
//Remove day from calendar
//
private void remove_days( )
{
	int i;
	//remove all days
	for ( i=0;i<num_days;i++ )
	{
		remove(alldays[i]);
	}
}
//
//add and a component add to a position
//
private void addPosition( Component c, int x, int y, int width,int height )
{
	c.setVisible(false);
	// With the null layout set in the constructor, setBounds is the only thing that positions a
	// component.
	add(c);
	c.setBounds(x, y, width, height);
	c.setVisible(true);
}
//
//check date
//
public String check_date( String ddate )
{
	//validate tough date entry
	String dd,mill,mm,year;
	int i;
	//validate verbose date format
	//check first character for non-digit
	dd = ddate.trim().toUpperCase();
	if ( dd.equals("") ) return "";
	//validate date in verbose format
	if ( dd.length() > 7 )
	{
		i = 0; int cnt = 0; 
		// Counts leading letters A to Z only, which works because the text was uppercased above.
		while ( ( i < dd.length() ) && ( dd.charAt(i) != ' ' ) && ( dd.charAt(i) >= 'A' && dd.charAt(i) <= 'Z' ) ) { cnt++; i++; }
		//check count of alphabet characters
		if ( cnt >= 3 && i < dd.length() )
		{
			//get rest of line
			dd = dd.substring(i).trim();
			i=0; cnt = 0; 
			while ( ( i < dd.length() ) && ( dd.charAt(i) != ',' ) && ( dd.charAt(i) >= '0' && dd.charAt(i) <= '9' ) )
			{ cnt++; i++; }
			if ( ( cnt == 1 || cnt == 2 ) && ( i+1 < dd.length() ) && dd.charAt(i) == ',' )
			{
				//check year
				i++; dd = dd.substring(i).trim();
				i=0; cnt = 0;
				while ( ( i < dd.length() )
						&& ( dd.charAt(i) >= '0' && dd.charAt(i) <= '9' ) )
				{ cnt++; i++; }
				// The verbose form must be letters, a space, one or two digits, a comma, then two
				// or four digits ending the text, as in "MARCH 5, 2024"; anything else falls
				// through to the numeric form.
				if ( i == dd.length() && ( cnt == 2 ||
					cnt == 4 ) )
				{
					//validate date
					dd = mill_verbose_date( ddate );
					return dd;
				}
			}
		}
	}
	//check mm/dd/yyyy format
	dd = ddate.trim().toUpperCase();
	//check length of date
	if ( dd.length() < 6 ) return "";
	//validate date
	if ( IsNumeric( dd.charAt(0)) )
	{
		mill = dd.substring( 0,1 );
		if ( IsNumeric( dd.charAt(1)) ) mill = mill + dd.charAt(1);
	}
	//not a digit
	else return "";
	// A one-digit month is padded, so "3/5/24" gives month "03", day "05", and after the pivot
	// year "2024", returned as "20240305".
	if ( mill.length() < 2 )  { mm = dd.substring(1).trim(); mill = "0" + mill;}
	else mm = dd.substring(2).trim();
	//short date
	if ( mm.length() < 5 ) return "";
	if ( mm.charAt(0) == '/' || mm.charAt(0) == '-' ) mm = mm.substring(1).trim();
	else if( IsNumeric( mm.charAt(0)) );
	else return "";
	//short date
	if ( mm.length() < 4 ) return "";
	//validate date
	if ( IsNumeric( mm.charAt(0)) )
	{
		dd = mm.substring( 0,1 );
		if ( IsNumeric( mm.charAt(1)) ) dd = dd + mm.charAt(1);
	}
	//not a digit
	else return "";
	if ( dd.length() < 2 )  { mm = mm.substring(1).trim(); dd = "0" + dd;}
	else mm = mm.substring(2).trim();
	//short date
	if ( mm.length() < 3 ) return "";
	if ( mm.charAt(0) == '/' || mm.charAt(0) == '-' ) mm = mm.substring(1).trim();
	else if( IsNumeric( mm.charAt(0)) );
	else return "";
	//short date
	if ( mm.length() < 2 ) return "";
	if ( IsNumeric( mm.charAt(0)) )
	{
		year = mm.substring( 0,1 );
		//the year needs at least two digits
		if ( IsNumeric( mm.charAt(1)) )
		{
			year = year + mm.charAt(1);
			// When more digits follow the first two, the next two are appended to make a
			// four-digit year; the two-digit pivot applies only when exactly two digits remain.
			if ( mm.length() > 2 )
			{
				mm = mm.substring(2).trim();
				if ( mm.length() >= 2 && IsNumeric( mm.charAt(0)) && IsNumeric( mm.charAt(1)) )
					year = year + mm.substring(0,2);
			}
			else
			{
				if ( Integer.parseInt( year ) < 30 ) year = "20" + year;
				else year = "19" + year;
			}
			//validate input
			return isValidDate( year, mill, dd );
		}
		return "";
	}
	else return "";
}
//
//validate digits interpreted as a calendar date
//
public String isValidDate( String year, String month, String day )
{
	try
	{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String ddate = year + "-" + month + "-" + day;
		// Strict parsing rejects impossible dates such as "2023-02-31" instead of rolling them
		// into the next month.
		sdf.setLenient(false);
		sdf.parse(ddate);
	}
	catch (ParseException e)
	{
		return "";
	}
	catch (IllegalArgumentException e)
	{
		return "";
	}
	// The result is year, month and day joined with no separator, or empty when the date is
	// rejected.
	return year + month + day;
}
//
//check date verbose format
//
public String mill_verbose_date( String ddate )
{
	//create date
	String mill = "";
	String mm = "";
	String dd = "";
	int i;
	i = 0;
	//get month
	while ( ( i < ddate.trim().length() ) && ( ddate.trim().charAt(i) != ' ' ) ) { mm = mm + ddate.trim().charAt(i); i++; } 
	mill = mill_month( mm );
	if ( mill.equals("") ) return "";
	//get day
	while ( ( i < ddate.trim().length() ) && ( ddate.trim().charAt(i) != ',' ) ) { dd = dd + ddate.trim().charAt(i); i++; } 
	dd = dd.trim();
	if ( dd.length() < 2 ) dd = "0" + dd;
	//get year
	i++;
	mm = ddate.trim().substring(i).trim();
	if ( mm.length() == 2 )
	{
		// Same two-digit pivot as check_year: below 30 means 20xx, otherwise 19xx.
		if ( Integer.parseInt( mm ) < 30 ) mm = "20" + mm;
		else mm = "19" + mm;
	}
	mm = isValidDate( mm, mill, dd );
	return mm;
}
//
//is numeric
//
public boolean IsNumeric( char anum )
{
	// Only ASCII digits count, unlike Character.isDigit, which also accepts other scripts' digits.
	if ( anum >= '0' && anum <= '9' ) return true;
	else return false;
}
//
//get numeric value from month name
//
public String mill_month( String mm )
{
	mm = mm.trim().toUpperCase();
	// Only full names and three-letter forms are matched; anything else gives empty text.
	if ( mm.equals("JANUARY") || mm.equals("JAN") ) return "01";
	else if ( mm.equals("FEBRUARY") || mm.equals("FEB") ) return "02";
	else if ( mm.equals("MARCH") || mm.equals("MAR") ) return "03";
	else if ( mm.equals("APRIL") || mm.equals("APR") ) return "04";
	else if ( mm.equals("MAY") ) return "05";
	else if ( mm.equals("JUNE") || mm.equals("JUN") ) return "06";
	else if ( mm.equals("JULY") || mm.equals("JUL") ) return "07";
	else if ( mm.equals("AUGUST") || mm.equals("AUG") ) return "08";
	else if ( mm.equals("SEPTEMBER") || mm.equals("SEP") ) return "09";
	else if ( mm.equals("OCTOBER") || mm.equals("OCT") ) return "10";
	else if ( mm.equals("NOVEMBER") || mm.equals("NOV") ) return "11";
	else if ( mm.equals("DECEMBER") || mm.equals("DEC") ) return "12";
	else return "";
}

}
