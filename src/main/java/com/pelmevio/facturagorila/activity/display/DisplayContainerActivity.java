package com.pelmevio.facturagorila.activity.display;

import android.app.Activity;
import android.content.Intent;

import com.pelmevio.facturagorila.R;
import com.pelmevio.facturagorila.activity.form.FormBaseActivity;
import com.pelmevio.facturagorila.fragment.display.IDisplayBaseFragment;

/**
 * Container that only hosts a display fragment. It has no form fields, so copying values and
 * initialising controls do nothing.
 */
public class DisplayContainerActivity<T> extends FormBaseActivity<T> {



    @Override
    protected Class getFormClass() {
        return null;
    }

    @Override
    protected void copyValuesFromForm() {
        // DO NOTHING        
    }

    @Override
    protected void initializeControls() {
        // DO NOTHING
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only FORM_REQUEST_CODE with RESULT_OK refreshes the result and reloads the fragment.
        // Other results are dropped and are not passed to super.
        if (requestCode == FORM_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            updateResultIntent();
            reloadDisplayFragment();
        }
    }

   protected void reloadDisplayFragment() {
      // The layout must hold an IDisplayBaseFragment with id xFragment.
      IDisplayBaseFragment display = (IDisplayBaseFragment)getSupportFragmentManager().findFragmentById(R.id.xFragment);
      display.reloadData();
   }
}
