/*
 * Fixes a date, optionally shifted by a number of days, and prints it through toString as
 * two-digit day, two-digit month and four-digit year, separated by slashes.
 */
package com.pelmevio.facturagorila.data;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class SimpleDate{
	private Date date;
	private SimpleDateFormat format;

	public Date getDate(){
		return date;
	};
	public SimpleDate(Date d, int extraDays) {
		this.format = new SimpleDateFormat("dd/MM/yyyy",new Locale("es-MX"));
		// With no date given, the base is the current time, and only a positive extraDays is
		// added; zero or a negative count leaves it at now.
		if (d == null){
			GregorianCalendar calendar = new GregorianCalendar();
			if (extraDays > 0){
				calendar.add(Calendar.DAY_OF_YEAR, extraDays);
			}
			this.date = calendar.getTime();
		}
		else if (extraDays == 0){
			this.date = d;
		}
		else {
			GregorianCalendar calendar = new GregorianCalendar();
			calendar.setTime(d);
			calendar.add(Calendar.DAY_OF_YEAR, extraDays);
			this.date = calendar.getTime();
		}
	}

	@Override
	public String toString(){
		return this.format.format(this.date);
	}
}
