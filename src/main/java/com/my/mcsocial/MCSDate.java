/*
 * Holds a day, month and year exactly as given, with months numbered from 1, and converts them to
 * a Date at local midnight through Calendar.
 */
package com.my.mcsocial;

import java.util.Calendar;
import java.util.Date;

/**
 * A day of the year, with or without its year (0 when unknown).
 */
public class MCSDate {

	private final int mDay;
	private final int mMonth;
	private final int mYear;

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
		// Clearing first zeroes the time fields, so the Date falls at the start of the day rather
		// than at the current time.
		calendar.clear();
		// Calendar months count from 0, so month 3 (March) is passed as 2.
		calendar.set(mYear, mMonth - 1, mDay);
		return calendar.getTime();
	}
}
