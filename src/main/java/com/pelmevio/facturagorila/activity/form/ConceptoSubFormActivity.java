package com.pelmevio.facturagorila.activity.form;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelmevio.facturagorila.R;
import com.pelmevio.facturagorila.data.Concepto;
import com.pelmevio.facturagorila.data.ConceptoComprobante;
import com.pelmevio.facturagorila.data.Conceptos;
import com.pelmevio.facturagorila.network.FGJsonRequest;
import com.iangclifton.android.floatlabel.FloatLabel;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One concept line of a receipt or invoice. ConceptoComprobante and ConceptoFactura have the same
 * JSON fields, so this form edits both: ReceiptFormActivity and InvoiceFormActivity each read the
 * result into their own class.
 */
public class ConceptoSubFormActivity extends SubFormBaseActivity<ConceptoComprobante> {

    /**
     * The parents give draft lines without an index the values INITIAL_ID_SEED, INITIAL_ID_SEED-1
     * and so on. New lines here get positive numbers, so they never meet those nor -1 (no index).
     */
    public static final int INITIAL_ID_SEED = -2;

    private static final String FORM_CURRENCY = "FORM_CURRENCY";

    /**
     * Static, so one counter is shared by every instance for the life of the process; each new
     * line takes the next number. The index is sent with a draft and can come back with it, so the
     * counter starts at the launch time in seconds (below 10^9) rather than at 0: a later run does
     * not hand out again the numbers an earlier run saved.
     */
    private static int temporal_id = (int) (System.currentTimeMillis() / 1000 % 1000000000);

    private class FGFormConceptosJsonRequestListener implements RequestListener<Conceptos> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            requestFailed(spiceException);
        }

        @Override
        public void onRequestSuccess(Conceptos conceptos) {
            conceptosRequestSuccess(conceptos);
        }
    }

    /**
     * Spinner rows show the concept's key and description.
     */
    private class ConceptosArrayAdapter extends ArrayAdapter<Concepto> {

        public ConceptosArrayAdapter(Context context, List<Concepto> objects) {
            super(context, android.R.layout.simple_spinner_item, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView view = (TextView) super.getView(position, convertView, parent);
            view.setText(getConceptoLabel(getItem(position)));
            return view;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            TextView view = (TextView) super.getDropDownView(position, convertView, parent);
            view.setText(getConceptoLabel(getItem(position)));
            return view;
        }
    }

    private Spinner conceptoSpinner;
    private ConceptosArrayAdapter conceptoArrayAdapter;
    private FloatLabel descripcionEditText;
    private FloatLabel cantidadEditText;
    private FloatLabel precioUnitarioEditText;
    private TextView subtotalTextView;

    private String currency;
    /**
     * Every page of the catalogue, filled by conceptosRequestSuccess.
     */
    private List<Concepto> conceptos = new ArrayList<Concepto>();

    @Override
    protected Class getFormClass() {
        return ConceptoComprobante.class;
    }

    @Override
    protected void copyValuesFromForm() {
        data.setCantidad(getBigDecimalFrom(cantidadEditText));
        data.setPrecioUnitario(getBigDecimalFrom(precioUnitarioEditText));
        data.setDescripcion(descripcionEditText.getEditText().getText().toString());
        data.setSubTotal(data.getCantidad().multiply(data.getPrecioUnitario()));

        // Only a new line (index -1) gets an index, so editing a line again keeps its own.
        if (data.getIndex() == -1) {
            temporal_id++;
            data.setIndex(temporal_id);
        }
    }

    /**
     * The parents read the line's concept taxes without checks, so a line without a concept stops
     * with a message and is not returned.
     */
    @Override
    protected void saveData() {
        if (data.getConcepto() == null) {
            hideLoading();
            showMessage(R.string.error, R.string.concepto_error_sin_concepto, 0, false);
            return;
        }

        super.saveData();
    }

    @Override
    protected void initializeControls() {
        descripcionEditText = getFloatEditText(R.id.descripcionEditText, data.getDescripcion());
        cantidadEditText = getFloatEditText(R.id.cantidadEditText, data.getCantidad());
        precioUnitarioEditText = getFloatEditText(R.id.precioUnitarioEditText, data.getPrecioUnitario());
        subtotalTextView = (TextView) findViewById(R.id.subtotalTextView);

        TextWatcher subtotalWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                updateSubtotalLabel();
            }
        };
        cantidadEditText.getEditText().addTextChangedListener(subtotalWatcher);
        precioUnitarioEditText.getEditText().addTextChangedListener(subtotalWatcher);
        updateSubtotalLabel();

        // The spinner gets its adapter once the catalogue has loaded.
        conceptoSpinner = (Spinner) findViewById(R.id.conceptoSpinner);
        conceptoSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Concepto concepto = conceptoArrayAdapter.getItem(position);
                // Selecting the line's own concept again, as happens when the list is first
                // shown, keeps the price and description the line already has.
                if (data.getConcepto() == null || data.getConcepto().getConceptoId() != concepto.getConceptoId()) {
                    conceptoSelected(concepto);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });
    }

    /**
     * A picked concept fills the unit price and the description, which can still be edited.
     */
    protected void conceptoSelected(Concepto concepto) {
        data.setConcepto(concepto);
        data.setConceptoId(concepto.getConceptoId());

        precioUnitarioEditText.getEditText().setText(concepto.getPrecio() != null ? concepto.getPrecio().toString() : "");
        descripcionEditText.getEditText().setText(concepto.getDescripcion());
    }

    private void updateSubtotalLabel() {
        BigDecimal subtotal = getBigDecimalFrom(cantidadEditText).multiply(getBigDecimalFrom(precioUnitarioEditText));
        subtotalTextView.setText(getString(R.string.subtotal, formatMoney(subtotal, currency)));
    }

    private String getConceptoLabel(Concepto concepto) {
        return String.format("%s - %s", concepto.getClave(), concepto.getDescripcion());
    }

    /**
     * Pages are requested one after another, 20 concepts each, as the concept list does.
     */
    protected void loadConceptos(int page) {
        FGJsonRequest<Conceptos> request = new FGJsonRequest<Conceptos>(Conceptos.class);
        Map<String, String> params = new HashMap<String, String>();
        params.put("p", String.valueOf(page));
        params.put("epp", String.valueOf(20));
        request.setParams(params);

        // One key per page: the next page is asked for from the previous page's listener, and a
        // request with the key of one still being finished would be merged into it.
        spiceManager.execute(request, getCacheKey() + "conceptos" + page, DurationInMillis.ALWAYS_EXPIRED, new FGFormConceptosJsonRequestListener());
    }

    protected void conceptosRequestSuccess(Conceptos result) {
        conceptos.addAll(result.getResultados());

        // Same paging rule as the lists: more pages while TotalDePaginas - 1 > PaginaActual.
        if ((result.getTotalDePaginas() - 1) > result.getPaginaActual()) {
            loadConceptos(result.getPaginaActual() + 1);
        } else {
            showConceptos();
            hideLoading();
        }
    }

    private void showConceptos() {
        int selected = -1;
        Concepto current = data.getConcepto();

        if (current != null) {
            for (int i = 0; i < conceptos.size(); i++) {
                if (conceptos.get(i).getConceptoId() == current.getConceptoId()) {
                    selected = i;
                    break;
                }
            }
            // A concept no longer in the catalogue stays available, so the line keeps it.
            if (selected < 0) {
                conceptos.add(0, current);
                selected = 0;
            }
        }

        conceptoArrayAdapter = new ConceptosArrayAdapter(this, conceptos);
        conceptoArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        conceptoSpinner.setAdapter(conceptoArrayAdapter);

        if (selected >= 0) {
            conceptoSpinner.setSelection(selected, false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currency = getIntent().getStringExtra(FORM_CURRENCY);

        // The layout must be set before initializeControls looks up its views.
        setContentView(R.layout.activity_subform_concept);
        setTitle(R.string.concepto_titulo);
        initializeControls();

        showLoading();
        loadConceptos(0);
    }
}
