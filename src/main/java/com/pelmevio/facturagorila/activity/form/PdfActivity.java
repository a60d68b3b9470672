/*
 * Sub-form bound to a Factura that edits nothing. copyValuesFromForm is empty, and
 * initializeControls only shows the loading indicator once onCreate has set the layout.
 */
package com.pelmevio.facturagorila.activity.form;

import android.os.Bundle;

import com.pelmevio.facturagorila.R;
import com.pelmevio.facturagorila.data.Factura;

public class PdfActivity extends SubFormBaseActivity<Factura> {

    @Override
    protected Class getFormClass() {
        return Factura.class;
    }

    @Override
    protected void copyValuesFromForm() {
    }

    @Override
    protected void initializeControls() {
        showLoading();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subform_pdf);
        setTitle(R.string.factura);

        initializeControls();
    }


}
