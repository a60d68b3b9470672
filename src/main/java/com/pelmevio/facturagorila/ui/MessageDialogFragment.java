/*
 * Shows a simple alert with one OK button and an optional message, title and icon, all set through
 * the public fields before the dialog is shown. The fields are saved in onSaveInstanceState and
 * read back in onCreateDialog, so a recreated dialog looks the same. When removeActivityOnOk is
 * set, OK asks the hosting BaseActivity to close itself.
 */
package com.pelmevio.facturagorila.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.pelmevio.facturagorila.R;
import com.pelmevio.facturagorila.activity.BaseActivity;

public class MessageDialogFragment extends DialogFragment {

	private static final String message_key = "messsdfsdsdfasdfasdgdsgasdgerbtg";
	private static final String remove_activity_key = "remove_activity_keyasasbhi36737";
	private static final String title_key = "title_key_asibhdsjnk";
	private static final String icon_key = "icon_key_asibhdsijkhpsjnk";
	
	public String message;
	public int title;
	public int icon;
	public boolean removeActivityOnOk;
	
	@Override
    public Dialog onCreateDialog(Bundle savedInstance) {
		// On recreation the saved values replace the fields; a missing title or icon comes back as
		// 0.
		if(savedInstance != null)
		{
			message = savedInstance.getString(message_key);
			title = savedInstance.getInt(title_key, 0);
	        icon = savedInstance.getInt(icon_key, 0);
	        removeActivityOnOk = savedInstance.getBoolean(remove_activity_key, false);
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		 
        if(!TextUtils.isEmpty(message)) builder.setMessage(message);
        // A title or icon of 0 or less counts as absent and is not passed to the builder.
        if(title > 0) builder.setTitle(title);
        if(icon > 0) builder.setIcon(icon);
        
        if(removeActivityOnOk)
        {
        	builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() 
			   {
					@Override
	            	public void onClick(DialogInterface dialog, int id) {
	            		// getActivity() returns null once the fragment is detached, hence the
	            		// check; the cast throws if the host is not a BaseActivity.
	            		BaseActivity act = (BaseActivity) getActivity();
	            		if(act != null) act.closeActivity();
	            	}
	            });	
        }else
        {
	        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() 
			   {
					@Override
	            	public void onClick(DialogInterface dialog, int id) {
	            	}
	            });	
        }
	
		// Create the AlertDialog object and return it
		return builder.create();
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		if(savedInstanceState != null)
		{
			savedInstanceState.putString(message_key, message);
			savedInstanceState.putBoolean(remove_activity_key, removeActivityOnOk);
			savedInstanceState.putInt(title_key, title);
			savedInstanceState.putInt(icon_key, icon);
		}
		super.onSaveInstanceState(savedInstanceState);
	}
}
