/*
 * Edits one expense tax (ImpuestoGasto) on its own screen. initializeControls fills the name and
 * amount fields from data, and copyValuesFromForm writes both back; these are hooks of
 * SubFormBaseActivity.
 */
package com.pelmevio.facturagorila.activity.form;

import android.os.Bundle;

import com.pelmevio.facturagorila.R;
import com.pelmevio.facturagorila.data.ImpuestoGasto;
import com.iangclifton.android.floatlabel.FloatLabel;

public class ExpenseTaxSubFormActivity extends SubFormBaseActivity<ImpuestoGasto> {
    private FloatLabel nombreEditText;
    private FloatLabel cantidadEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_form_expense_tax);
        setTitle(R.string.impuesto_de_gasto);

        initializeControls();
    }

    @Override
    protected Class getFormClass() {
        return ImpuestoGasto.class;
    }

    @Override
    protected void copyValuesFromForm() {
        data.setCantidad(getBigDecimalFrom(cantidadEditText));

        data.setNombreImpuesto(nombreEditText.getEditText().getText().toString());
    }

    @Override
    protected void initializeControls() {
        nombreEditText = getFloatEditText(R.id.nombreEditText, data.getNombreImpuesto());

        // A null amount is shown as an empty field instead of being converted with toString.
        cantidadEditText = getFloatEditText(R.id.cantidadEditText, data.getCantidad() != null ? data.getCantidad().toString() : "");
    }
}
