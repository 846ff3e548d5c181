/*
 * Formats timestamps for display, mostly in the device locale, and computes the race clock's
 * current date from the race service. getMediumDate, getMediumDateWithLocaleTime and
 * getSpecialFormattedDateWithSlash each write the one shared static calendar and then format its
 * time.
 */
package com.obbelio.tracking.android.util;

import android.app.Activity;

import com.obbelio.tracking.android.service.RaceService;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

	final static Calendar calendar = Calendar.getInstance();
	
	public static String getMediumDateWithLocaleTime(long date){
		
		calendar.setTimeInMillis(date);
		
		DateFormat dateformat = SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.MEDIUM, SimpleDateFormat.SHORT, Locale.getDefault());
		
		return dateformat.format(calendar.getTime());
	}
	
	public static String getMediumDate(long date) {
		calendar.setTimeInMillis(date);
		
		DateFormat dateformat = SimpleDateFormat.getDateInstance(SimpleDateFormat.MEDIUM, Locale.getDefault());
		
		return dateformat.format(calendar.getTime());
	}
	
	/**
	 * Start date plus position × tic minutes in milliseconds. For example, position 3 with a tic
	 * of 10 adds 1,800,000 ms, which is 30 minutes. Returns null when there is no service or no
	 * event.
	 */
	public static Date getCurrentDate(RaceService raceService) {
		Date currentDate = null;
		
		if (raceService != null && raceService.getEvent() != null) {
			long startDate = raceService.getEvent().getDateBeginMillis();
			int currentPosition = raceService.getCurrentPosition();
			currentDate = new Date(startDate + ((1000 * 60 * currentPosition * raceService.getEvent().getTicMin())));
		}
		return currentDate;
	}
	
	public static CharSequence getFormattedDate(Date currentDate) {
		DateFormat dateFormatter = SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.SHORT, SimpleDateFormat.SHORT);
		return dateFormatter.format(currentDate);
	}
	
	/**
	 * Follows the device's own date and time format settings, joining the two with one space.
	 */
	public static String getSpecialFormattedDateWithSlash(long formatDate, Activity activity){
		calendar.setTimeInMillis(formatDate);
		
		java.text.DateFormat date_format = android.text.format.DateFormat.getDateFormat(activity.getApplicationContext());
		
		java.text.DateFormat time_format = android.text.format.DateFormat.getTimeFormat(activity.getApplicationContext());
		
		return new StringBuilder()
		.append(date_format.format(calendar.getTime()))
		.append(" ")
		.append(time_format.format(calendar.getTime())).toString();
	
	}

	public static String getFormattedHour(long date) {
		DateFormat dateformat = SimpleDateFormat.getTimeInstance(SimpleDateFormat.SHORT);
		return dateformat.format(new Date(date));
	}
}
