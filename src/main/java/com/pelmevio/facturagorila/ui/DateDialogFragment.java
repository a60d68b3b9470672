package com.pelmevio.facturagorila.ui;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;

/**
 * Dialgo para seleccionar fechas. Para configurar la posicion actual del date difologo debe llamar al metodo {@link DateDialogFragment#setDate(java.util.Date, boolean whitMaxDate)}
 */
public class DateDialogFragment extends DialogFragment implements 
							DatePickerDialog.OnDateSetListener{
	
	private static final String year_key = "year_key";
	private static final String mon_key = "mon_key";
	private static final String day_key = "day_key";
	private static final String max_key = "max_key";
	
	public int year;
    public int month;
    public int day;
    public boolean setMaxDate; 
    
    DateDialogListener mListener;
    
    /**
     * Must be called before the dialog is shown, because onCreateDialog reads these fields. A null
     * date means today. The month is zero-based, as Calendar gives it.
     */
    public void setDate(Date date, boolean withMaxDate)
    {
    	if(date == null) date = new Date();
    	
    	Calendar c = Calendar.getInstance();
    	c.setTime(date);
    	
    	year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);
        setMaxDate = withMaxDate;
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the current date as the default date in the picker
    	if(savedInstanceState != null)
    	{
    		year = savedInstanceState.getInt(year_key);
	        month = savedInstanceState.getInt(mon_key);
	        day = savedInstanceState.getInt(day_key);
	        setMaxDate = savedInstanceState.getBoolean(max_key);
    	}
    	
    	// month 0 is January, so only an unset year means no date was given
    	Calendar c = Calendar.getInstance();
    	if(year == 0) 
    	{
    		year = c.get(Calendar.YEAR);
    		month = c.get(Calendar.MONTH);
    		day = c.get(Calendar.DAY_OF_MONTH);
    	}
    	// Day 0 is never a valid day of the month, so it falls back to today's day and keeps the
    	// chosen year and month.
    	if(day == 0) 
    		day = c.get(Calendar.DAY_OF_MONTH);
    	
        // Create a new instance of DatePickerDialog and return it
		DatePickerDialog dialog = new DatePickerDialog(getActivity(), this, year, month, day);
		
		// The picker is limited to the span from midnight yesterday up to the moment the dialog
		// opens. For example, opened at 15:00, it allows 00:00 the day before through 15:00 today.
		if(setMaxDate)
		{
			Calendar minDate = Calendar.getInstance();
			minDate.set(Calendar.HOUR_OF_DAY, 0);
			minDate.set(Calendar.MINUTE, 0);
			minDate.set(Calendar.SECOND, 0);
			minDate.add(Calendar.DAY_OF_YEAR, -1);
			dialog.getDatePicker().setMinDate(minDate.getTimeInMillis());
			
			Calendar maxDate = Calendar.getInstance();
			dialog.getDatePicker().setMaxDate(maxDate.getTimeInMillis());
		}
		
		return dialog;
    }
    
    @Override
	public void onDateSet(DatePicker view, int year, int month, int day) {
    	Calendar calendar = Calendar.getInstance();
		// The picker's month is zero-based like Calendar's. Only the date fields are replaced, so
		// the result keeps the current time of day.
		calendar.set(year, month, day);
		Date date = calendar.getTime();
		
		if (mListener != null) 
			mListener.onDateSet(this, date);
	}
    
    @Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
    	// These keys must match the ones read in onCreateDialog, so that a recreated dialog
    	// reopens at the same date and with the same limits.
    	if(savedInstanceState != null)
    	{
    		savedInstanceState.putInt(year_key, year);
	        savedInstanceState.putInt(mon_key, month);
	        savedInstanceState.putInt(day_key, day);
	        savedInstanceState.putBoolean(max_key, setMaxDate);
    	}
		super.onSaveInstanceState(savedInstanceState);
	}

	/* The activity that creates an instance of this dialog fragment must
	 * implement this interface in order to receive event callbacks.
	 * Each method passes the DialogFragment in case the host needs to query it. */
	public interface DateDialogListener 
	{
		void onDateSet(DialogFragment dialog, Date date);
	}
	
	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		// The host context must implement DateDialogListener. Otherwise attaching fails with a
		// ClassCastException that names the host.
		try {
			mListener = (DateDialogListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement DateDialogListener");
		}
	} 	    
}
