package com.my.mcsocial;

import java.util.Calendar;
import java.util.Date;

/**
 * A birth date; a zero part is unknown (VK, for one, may give day and month without the year).
 */
public class MCSDate {
	private final int mDay, mMonth, mYear;

	public MCSDate(int day, int month) {
		this(day, month, 0);
	}

	public MCSDate(int day, int month, int year) {
		mDay = day;
		mMonth = month;
		mYear = year;
	}

	public int day() {
		return mDay;
	}

	public int month() {
		return mMonth;
	}

	public int year() {
		return mYear;
	}

	public boolean isComplete() {
		return mDay > 0 && mMonth > 0 && mYear > 0;
	}

	public Date toDate() {
		Calendar calendar = Calendar.getInstance();
		// clear() zeroes the hour, minutes and milliseconds, so the Date is midnight of the given
		// day.
		calendar.clear();
		// Calendar months start at 0, so December, month 12, is set as 11.
		calendar.set(mYear, mMonth - 1, mDay);
		return calendar.getTime();
	}
}
