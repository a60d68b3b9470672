/*
 * Shows three spinners for branch, receipt status and month range, each preselected from the
 * filter that FGClient stores for the current receipt type. The filter object is fetched each time
 * the dialog is created. Filtrar copies the spinner choices into it, while Limpiar resets it to
 * the first entry of each list. Both then store it in FGClient under the receipt type and pass it
 * to the host activity's listener. Only the receipt type is kept across recreation.
 */
package com.pelmevio.facturagorila.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.pelmevio.facturagorila.R;
import com.pelmevio.facturagorila.data.Sucursal;
import com.pelmevio.facturagorila.fragment.display.ReceiptType;
import com.pelmevio.facturagorila.network.FGClient;

import java.util.ArrayList;
import java.util.List;

/** 
 * Clase para filtrar los comprobantes por rango de fecha, estado y/o sucursal. 
 * Antes de mostrar este dialogFragment se debe llamar al metodo {@link ReceiptFilterDialogFragment#setReceiptType(ReceiptType)} para configrar el tipo de comprobante actual y obtener los filtros actuales para el mismo
 * */
public class ReceiptFilterDialogFragment extends DialogFragment
{
	private Spinner estadoSpinner;
    private Spinner fechaSpinner;
    private Spinner sucursalSpinner;
    private ArrayAdapter<String> estadosArrayAdapter;
    private ArrayAdapter<ReceiptFilterRange> fechaArrayAdapter;
    private ArrayAdapter<Sucursal> sucursalArrayAdapter;
	/**
	 * Filter fetched from FGClient for receiptType; save and clean write the user's choices into
	 * this object before storing and reporting it.
	 */
	private SearchReceipt data;
	public static final String RECEIPT_FILTER_TYPE_KEY = "RECEIPT_FILTER_TYPE_KEY";
	public static final String RECEIPT_FILTER_DATA_KEY = "RECEIPT_FILTER_DATA_KEY";
	
    private ReceiptType receiptType;
    
    /**
     * Must be called before the dialog is first shown, because onCreateDialog fetches the filter
     * by this type and onSaveInstanceState calls getValue on it.
     */
    public void setReceiptType(ReceiptType rType)
    {
    	receiptType = rType;
    }
    
    private ReceiptFilterDialogListener mListener;
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	if(savedInstanceState != null)
    	{
    		// Restores the type saved in onSaveInstanceState, so a recreated dialog does not need
    		// setReceiptType again.
    		int value = savedInstanceState.getInt(RECEIPT_FILTER_TYPE_KEY);
    		receiptType = ReceiptType.typeWithValue(value);
    	}
    	
    	data = FGClient.getInstance().getFilterByReceiptType(receiptType);
    	
        LayoutInflater inflater = getActivity().getLayoutInflater();
		final View rootView = inflater.inflate(R.layout.fragment_form_receipt_filter, null);
		
		fechaSpinner = (Spinner) rootView.findViewById(R.id.fechaSpinner);
        estadoSpinner = (Spinner) rootView.findViewById(R.id.estadoSpinner);
        sucursalSpinner = (Spinner) rootView.findViewById(R.id.sucursalSpinner);
        
        // Copies the user's branches into a new list so the extra "Todas" entry is not added to
        // the user's own list.
        List<Sucursal> sucursales = new ArrayList<Sucursal>(FGClient.getInstance().getUser().getSucursales());
        
        //adding Todas Option
        Sucursal todasSucursales = new Sucursal();
        // The "Todas" entry at position 0 is a new Sucursal with only its name set, so choosing it
        // stores whatever id a fresh Sucursal holds.
        todasSucursales.setNombre("Todas");
        sucursales.add(0, todasSucursales);
    	
        sucursalArrayAdapter = new ArrayAdapter<Sucursal>(getActivity(), R.layout.spinner_item_office, R.id.labelSpinnerTextView, sucursales);
    	sucursalArrayAdapter.setDropDownViewResource(R.layout.custom_spinner_dropdown_item);
    	sucursalSpinner.setAdapter(sucursalArrayAdapter);
    	
    	// An id of 0 or less leaves the spinner on position 0, "Todas"; otherwise the loop selects
    	// the matching branch, and if several match, the last one wins.
    	if(data.getSucursalId() > 0)
    	{
    		for (int i=0; i < sucursalArrayAdapter.getCount(); i++)
    		{
    			Sucursal s = sucursalArrayAdapter.getItem(i);
    			
    			if (s.getSucursalId() == data.getSucursalId()) 
                {
    				sucursalSpinner.setSelection(i);
    			}
    		}
    	}
    	
    	List<String> estados = FGClient.getInstance().getReceiptStates();
    	estadosArrayAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item_state, R.id.labelSpinnerTextView, estados);
    	estadosArrayAdapter.setDropDownViewResource(R.layout.custom_spinner_dropdown_item);
    	estadoSpinner.setAdapter(estadosArrayAdapter);
    	
    	// Status is matched ignoring case; a null status or no match leaves the first state
    	// selected.
    	if(data.getStatus() != null)
    	{
    		for (int i=0; i < estadosArrayAdapter.getCount(); i++)
    		{
    			if (estadosArrayAdapter.getItem(i).equalsIgnoreCase(data.getStatus())) 
                {
    				estadoSpinner.setSelection(i);
    			}
    		}
    	}
    	
    	List<ReceiptFilterRange> fechas = FGClient.getInstance().getReceiptFilterRanges();
    	fechaArrayAdapter = new ArrayAdapter<ReceiptFilterRange>(getActivity(), R.layout.spinner_item_date, R.id.labelSpinnerTextView, fechas);
    	fechaArrayAdapter.setDropDownViewResource(R.layout.custom_spinner_dropdown_item); 
    	fechaSpinner.setAdapter(fechaArrayAdapter);
    	// rangeDate is used directly as a spinner position, so it is an index into the list from
    	// getReceiptFilterRanges, not a month number.
    	fechaSpinner.setSelection(data.getRangeDate());
    	
        return new AlertDialog.Builder(getActivity())
        .setTitle(R.string.filtrar)
        .setView(rootView)
        .setPositiveButton(R.string.filtrar, new DialogInterface.OnClickListener() 
		   {
				@Override
            	public void onClick(DialogInterface dialog, int whichButton) {
					// Only Filtrar and Limpiar change the stored filter; Cancelar just closes the
					// dialog.
					save();
					dialog.dismiss();
            	}
            })
        .setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() 
		   {
				@Override
            	public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
            	}
            })
        .setNeutralButton(R.string.limpiar, new DialogInterface.OnClickListener() 
		   {
				@Override
            	public void onClick(DialogInterface dialog, int which) {
					clean();
					dialog.dismiss();
            	}
            })
        .create();
    }
    
    /* The activity that creates an instance of this dialog fragment must
	 * implement this interface in order to receive event callbacks.
	 * Each method passes the DialogFragment in case the host needs to query it. */
	public interface ReceiptFilterDialogListener 
	{
		void filterChanged(ReceiptFilterDialogFragment dialog, SearchReceipt receipt);
	}
	
	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		try {
			mListener = (ReceiptFilterDialogListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement ReceiptFilterDialogListener");
		}
	} 
	
	public void clean()
	{
		// Resets to position 0 of each adapter: the "Todas" branch, the first date range and the
		// first state, then stores and reports the filter the same way save does.
		Sucursal suc = sucursalArrayAdapter.getItem(0);
		data.setSucursalId(suc.getSucursalId());
		
		data.setRangeDate(0);
		ReceiptFilterRange range = fechaArrayAdapter.getItem(data.getRangeDate());
		data.setRange(range);
		
		data.setStatus(estadosArrayAdapter.getItem(0));
		
		FGClient.getInstance().setFilterReceiptbyType(data, receiptType);
		
		if (mListener != null) 
			mListener.filterChanged(this, data);
	}
	
	public void save()
	{
		// The range index and the ReceiptFilterRange at that index are stored together, so code
		// that reads the filter can use either one.
		int pos = sucursalSpinner.getSelectedItemPosition();
		Sucursal suc = sucursalArrayAdapter.getItem(pos);
		data.setSucursalId(suc.getSucursalId());
		
		data.setRangeDate(fechaSpinner.getSelectedItemPosition());
		ReceiptFilterRange range = fechaArrayAdapter.getItem(data.getRangeDate());
		data.setRange(range);
		
		data.setStatus(estadosArrayAdapter.getItem(estadoSpinner.getSelectedItemPosition()));
		
		FGClient.getInstance().setFilterReceiptbyType(data, receiptType);
		
		if (mListener != null) 
			mListener.filterChanged(this, data);
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		if(savedInstanceState != null)
		{
			// Only the type's int value is saved; the filter itself is fetched again from FGClient
			// in onCreateDialog.
			savedInstanceState.putInt(RECEIPT_FILTER_TYPE_KEY, receiptType.getValue());
		}
		super.onSaveInstanceState(savedInstanceState);
	}
}
