/*
 * Edits a Direccion address. onCreate loads the layout and fills each float label from data, and
 * copyValuesFromForm writes the text back, parsing the postal code as an int. An address that
 * still has id 0 receives a negative temporary id when its values are copied.
 */
package com.pelmevio.facturagorila.activity.form;

import android.os.Bundle;

import com.pelmevio.facturagorila.R;
import com.pelmevio.facturagorila.data.Direccion;
import com.iangclifton.android.floatlabel.FloatLabel;

public class LegalAddressSubFormActivity extends SubFormBaseActivity<Direccion> {

    /**
     * This counter is static and shared by every instance in the process. It is decremented before
     * use, so successive new addresses get -2, -3 and so on, which are distinct from each other
     * and from 0.
     */
    private static int temporal_id = -1;

    private FloatLabel calleEditText;
    private FloatLabel numeroExteriorEditText;
    private FloatLabel numeroInteriorEditText;
    private FloatLabel estadoEditText;
    private FloatLabel municipioEditText;
    private FloatLabel poblacionEditText;
    private FloatLabel cpEditText;
    private FloatLabel paisEditText;
    private FloatLabel coloniaEditText;

    @Override
    protected Class getFormClass() {
        return Direccion.class;
    }

    @Override
    protected void copyValuesFromForm() {
        data.setCalle(calleEditText.getEditText().getText().toString());
        data.setNumeroExterior(numeroExteriorEditText.getEditText().getText().toString());
        data.setNumeroInterior(numeroInteriorEditText.getEditText().getText().toString());
        data.setColonia(coloniaEditText.getEditText().getText().toString());
        String scp = cpEditText.getEditText().getText().toString();
        // An empty or non-numeric postal code is stored as 0.
        int cp = 0;
        try {
            cp = Integer.parseInt(scp);
        } catch (NumberFormatException e) {
        }
        data.setCodigoPostal(cp);
        data.setNombrePais(paisEditText.getEditText().getText().toString());
        data.setNombreEstado(estadoEditText.getEditText().getText().toString());
        data.setNombreMunicipio(municipioEditText.getEditText().getText().toString());
        data.setNombrePoblacion(poblacionEditText.getEditText().getText().toString());

        // An id of 0 means no id has been assigned yet. Addresses that already have an id keep it.
        if (data.getDireccionId() == 0) {
            temporal_id--;
            data.setDireccionId(temporal_id);
        }
    }

    @Override
    protected void initializeControls() {

        calleEditText = getFloatEditText(R.id.calleEditText, data.getCalle());

        numeroExteriorEditText = getFloatEditText(R.id.numeroExteriorEditText, data.getNumeroExterior());

        numeroInteriorEditText = getFloatEditText(R.id.numeroInteriorEditText, data.getNumeroInterior());

        coloniaEditText = getFloatEditText(R.id.coloniaEditText, data.getColonia());

        // A postal code of 0 or less is shown as blank, which matches the parse fallback of 0 in
        // copyValuesFromForm.
        cpEditText = getFloatEditText(R.id.cpEditText, data.getCodigoPostal() > 0 ? String.valueOf(data.getCodigoPostal()) : "");

        paisEditText = getFloatEditText(R.id.paisEditText, data.getNombrePais());

        estadoEditText = getFloatEditText(R.id.estadoEditText, data.getNombreEstado());

        municipioEditText = getFloatEditText(R.id.municipioEditText, data.getNombreMunicipio());

        poblacionEditText = getFloatEditText(R.id.poblacionEditText, data.getNombrePoblacion());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subform_legal_address);
        setTitle(R.string.direcciones_fiscales);
        // Must run after setContentView because it looks up views, and after super.onCreate
        // because it reads data.
        initializeControls();
    }
}
