/*
 * Lets the user choose which of six receipt types are enabled, with one checkbox per type preset
 * from UserConfiguration each time the dialog is created. Pressing Guardar collects the checked
 * types and replaces the configuration's list with them. It then passes the configuration's list
 * to the host activity, which must implement ReceiptTypeDialogListener.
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
import android.widget.CheckBox;

import com.pelmevio.facturagorila.R;
import com.pelmevio.facturagorila.fragment.display.ReceiptType;
import com.pelmevio.facturagorila.network.UserConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * Clase para seleccionar que tipos de comprobantes se desplegaran en la pantalla comprobantes emitidos
 * */
public class ReceiptTypeDialogFragment extends DialogFragment
{
	private CheckBox facturaCheckBox;
    private CheckBox notaCheckBox;
    private CheckBox arrendamientoCheckBox;
    private CheckBox donativoCheckBox;
    private CheckBox honorarioCheckBox;
    private CheckBox cartaCheckBox;
    
    /**
     * Set in onAttach, where the cast throws if the host activity does not implement the listener,
     * so a wrong host fails when the dialog is attached rather than when the user saves.
     */
    private ReceiptTypeDialogListener mListener;
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
		final View rootView = inflater.inflate(R.layout.activity_form_receipttype, null);
		
    	// The checkboxes come from the layout that is passed to the dialog as its view, so save
    	// reads the same boxes the user toggled.
    	facturaCheckBox = (CheckBox) rootView.findViewById(R.id.facturaCheckBox);
        arrendamientoCheckBox = (CheckBox) rootView.findViewById(R.id.arrendamientoCheckBox);
        cartaCheckBox = (CheckBox) rootView.findViewById(R.id.cartaCheckBox);
        donativoCheckBox = (CheckBox) rootView.findViewById(R.id.donativoCheckBox);
        honorarioCheckBox = (CheckBox) rootView.findViewById(R.id.honorarioCheckBox);
        notaCheckBox = (CheckBox) rootView.findViewById(R.id.notaCheckBox);
    	
        
        UserConfiguration config = UserConfiguration.getInstance();
        
        facturaCheckBox.setChecked(config.isReceiptTypeEnabled(ReceiptType.Factura));
        arrendamientoCheckBox.setChecked(config.isReceiptTypeEnabled(ReceiptType.Arrendamiento));
        cartaCheckBox.setChecked(config.isReceiptTypeEnabled(ReceiptType.CartaPorte));
        donativoCheckBox.setChecked(config.isReceiptTypeEnabled(ReceiptType.Donativo));
        honorarioCheckBox.setChecked(config.isReceiptTypeEnabled(ReceiptType.Honorarios));
        notaCheckBox.setChecked(config.isReceiptTypeEnabled(ReceiptType.NotaCredito));
        
        return new AlertDialog.Builder(getActivity())
        .setTitle(R.string.selecciona_comprobantes)
        .setView(rootView)
        .setPositiveButton(R.string.guardar, new DialogInterface.OnClickListener() 
		   {
				@Override
            	public void onClick(DialogInterface dialog, int whichButton) {
					// This is the only button, so closing the dialog any other way leaves the
					// configuration unchanged.
					save();
					dialog.dismiss();
            	}
            })
        .create();
    }
    
    /* The activity that creates an instance of this dialog fragment must
	 * implement this interface in order to receive event callbacks.
	 * Each method passes the DialogFragment in case the host needs to query it. */
	public interface ReceiptTypeDialogListener 
	{
		void receiptTypesChanged(ReceiptTypeDialogFragment dialog, List<ReceiptType> activeTypes);
	}
	
	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		try {
			mListener = (ReceiptTypeDialogListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement ReceiptTypeDialogListener");
		}
	} 
	
	public void save()
	{
		UserConfiguration config = UserConfiguration.getInstance();
		
		// Types are added in a fixed order: Factura, Arrendamiento, CartaPorte, Donativo,
		// Honorarios, NotaCredito. With nothing checked, the empty list is still passed to the
		// configuration.
		List<ReceiptType> selectedTypes = new ArrayList<ReceiptType>(6);
		
		if(facturaCheckBox.isChecked())
			selectedTypes.add(ReceiptType.Factura);
		
		if(arrendamientoCheckBox.isChecked())
			selectedTypes.add(ReceiptType.Arrendamiento);
		
		if(cartaCheckBox.isChecked())
			selectedTypes.add(ReceiptType.CartaPorte);
		
		if(donativoCheckBox.isChecked())
			selectedTypes.add(ReceiptType.Donativo);
		
		if(honorarioCheckBox.isChecked())
			selectedTypes.add(ReceiptType.Honorarios);
		
		if(notaCheckBox.isChecked())
			selectedTypes.add(ReceiptType.NotaCredito);
		
		UserConfiguration.getInstance().changeReceiptTypes(selectedTypes);
		
		// The listener gets the list read back from the configuration after the change, not
		// selectedTypes itself.
		if (mListener != null) 
			mListener.receiptTypesChanged(this, config.getReceiptsTypes());
	}
}
