package com.pelmevio.facturagorila.ui;

import android.text.format.DateFormat;

import com.pelmevio.facturagorila.network.FGClient;

import java.util.Calendar;

/**
 * Turns a month and year into the start and end dates of a receipt filter as dd-MM-yyyy text. A
 * month below 1 means all months, from a fixed start date up to the day after the first call. Each
 * date string is built on first use and then cached.
 */
public class ReceiptFilterRange
{
	private int month;
	private int year;
	private String startDate;
	private String endDate;
	
	public ReceiptFilterRange(int month, int year)
	{
		this.month = month;
		this.year = year;
	}
	
	public int getMonth()
	{
		return month;
	}
	
	public int getYear()
	{
		return year;
	}
	
	public String getStartDate()
	{
		if(startDate == null)
		{
			if(month < 1)
			{//all
				startDate = "01-01-2011";
			}else
			{
				// month is 1-based here, so month 3 of year Y gives 01-03-Y.
				startDate = String.format("01-%02d-%d", month, year);
			}
		}
		
		return startDate;
	}
	
	public String getEndDate()
	{
		if(endDate == null)
		{
			if(month < 1)
			{
				Calendar c = Calendar.getInstance();
				c.add(Calendar.DAY_OF_YEAR, 1);
				endDate = DateFormat.format("dd-MM-yyyy", c.getTime()).toString();
			}else
			{
				Calendar lastDay = Calendar.getInstance();
				lastDay.set(year, month-1, 1);
				// Calendar months are 0-based, hence month-1; for month 2 of a leap year the
				// maximum is 29, giving 29-02-year.
				int last = lastDay.getActualMaximum(Calendar.DAY_OF_MONTH);
				endDate = String.format("%02d-%02d-%d", last, month, year); 
			}
		}
		
		return endDate;
	}
	
	@Override
	public String toString()
	{
		String s;
		
		if (month < 1)
			s = "Todas";
		else
		{
			String smonth = FGClient.getInstance().getMeses().get(month - 1);
			s = String.format("%s %d", smonth, year);
		}

		return s;
	}
}
