/*
 * Shows one concept's fields for editing and writes them back into data, the object the base form
 * supplies. onCreate sets the layout, and then initializeControls fills every control from data.
 * Later, copyValuesFromForm reads the text fields and the two spinners back. The tax check boxes
 * take another path: their listeners change data's tax ids on every tap, so copyValuesFromForm
 * leaves taxes alone. The unit list and the taxes offered are read from FGClient's current user,
 * so FGClient must hold a user when this screen is built.
 */
package com.pelmevio.facturagorila.activity.form;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.pelmevio.facturagorila.R;
import com.pelmevio.facturagorila.data.Concepto;
import com.pelmevio.facturagorila.data.Impuesto;
import com.pelmevio.facturagorila.data.UnidadDeMedida;
import com.pelmevio.facturagorila.network.FGClient;
import com.iangclifton.android.floatlabel.FloatLabel;

import java.util.ArrayList;
import java.util.List;

/**
 * Concept edit form. The unit list and the taxes offered come from the logged-in user; the chosen
 * taxes are kept in IDsImpuestosAplica.
 */
public class ConceptFormActivity extends FormBaseActivity<Concepto> {



    private FloatLabel claveEditText;
    private FloatLabel descripcionEditText;
    private FloatLabel precioEditText;

    private Spinner tipoSpinner;
    private ArrayAdapter<String> tipoArrayAdapter;
    private Spinner unidadSpinner;
    private ArrayAdapter<UnidadDeMedida> unidadArrayAdapter;

    //IMPUESTOS
    private LinearLayout impuestosLayout;





    @Override
    protected Class getFormClass() {return  Concepto.class;}


    @Override
    protected void copyValuesFromForm() {
        data.setClave(claveEditText.getEditText().getText().toString());
        data.setDescripcion(descripcionEditText.getEditText().getText().toString());
        data.setPrecio(getBigDecimalFrom(precioEditText));

        // getSelectedItemPosition gives -1 when nothing is selected, and then the stored type is
        // left as it was.
        int pos = tipoSpinner.getSelectedItemPosition();
        if (pos >= 0) {
            data.setTipo(tipoArrayAdapter.getItem(pos));
        }

        // With no units the spinner has no selection and the stored unit is kept.
        pos = unidadSpinner.getSelectedItemPosition();
        if (pos >= 0) {
            UnidadDeMedida unidad = unidadArrayAdapter.getItem(pos);
            // Name and id are set together from the same unit, so the two never describe different
            // units.
            data.setUnidadDeMedida(unidad.getNombre());
            data.setUnidadDeMedidaId(unidad.getUnidadDeMedidaId());
        }
    }

    @Override
    protected void initializeControls() {


        // load form data
        claveEditText = getFloatEditText(R.id.claveEditText, data.getClave());
        descripcionEditText = getFloatEditText(R.id.descripcionEditText, data.getDescripcion());
        // A null price shows an empty field instead of the text "null".
        precioEditText = getFloatEditText(R.id.precioEditText, data.getPrecio() != null ? data.getPrecio().toString() : "");

        tipoSpinner = (Spinner) findViewById(R.id.tipoSpinner);
        List<String> tipos = new ArrayList<String>(2);
        tipos.add(Concepto.ConceptoTipoProducto);
        tipos.add(Concepto.ConceptoTipoServicio);
        tipoArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, tipos);
        tipoArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        tipoSpinner.setAdapter(tipoArrayAdapter);

        // The match ignores case. A null or unmatched type leaves the spinner on its first entry,
        // ConceptoTipoProducto, and copyValuesFromForm then saves that as the type.
        for (int i = 0; i < tipos.size(); i++) {
            if (tipos.get(i).equalsIgnoreCase(data.getTipo())) {
                tipoSpinner.setSelection(i);
            }
        }

        unidadSpinner = (Spinner) findViewById(R.id.unidadSpinner);
        unidadArrayAdapter = new ArrayAdapter<UnidadDeMedida>(this, android.R.layout.simple_spinner_item, FGClient.getInstance().getUser().getUnidadesDeMedida());
        unidadArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        unidadSpinner.setAdapter(unidadArrayAdapter);

        // An id of 0 or less counts as no unit, so the spinner stays on the user's first unit,
        // which copyValuesFromForm then stores. The loop does not stop at a match, so with
        // repeated ids the last one is selected.
        if (data.getUnidadDeMedidaId() > 0) {
            UnidadDeMedida u;
            for (int i = 0; i < unidadArrayAdapter.getCount(); i++) {
                u = unidadArrayAdapter.getItem(i);
                if (u.getUnidadDeMedidaId() == data.getUnidadDeMedidaId()) {
                    unidadSpinner.setSelection(i);
                }
            }
        }

        //one check box per tax of the user
        impuestosLayout = (LinearLayout) findViewById(R.id.impuestosLayout);
        for (final Impuesto impuesto : FGClient.getInstance().getUser().getTipoDeImpuestos()) {
            CheckBox checkBox = new CheckBox(this);
            checkBox.setText(impuesto.toString());
            // The box is ticked before its listener is attached, so showing the stored state does
            // not call addImpuestoId again.
            checkBox.setChecked(data.hasImpuesto(impuesto.getImpuestoId()));
            // Each change goes straight into data: these boxes are built here, have no saved state
            // of their own, and are rebuilt from data when the screen is recreated.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked)
                        data.addImpuestoId(impuesto.getImpuestoId());
                    else
                        data.removeImpuestoId(impuesto.getImpuestoId());
                }
            });
            impuestosLayout.addView(checkBox);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be in place before initializeControls, which finds every control by id
        // in it.
        setContentView(R.layout.activity_form_concept);
        setTitle(R.string.title_section3);
        initializeControls();
    }

}
