/*
 * Saving passes the form's current data straight to requestSuccess without a request; success
 * closes the activity.
 */
package com.pelmevio.facturagorila.activity.form;

public abstract class SubFormBaseActivity<T> extends FormBaseActivity<T> {

    @Override
    protected void saveData() {
        requestSuccess(data);
    }

    @Override
    protected void postSuccess()
    {
        closeActivity();
    }
}
