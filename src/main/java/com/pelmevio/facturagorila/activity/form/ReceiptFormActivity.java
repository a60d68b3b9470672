/*
 * Drives the create, edit and read-only view of one Comprobante, the data object this form edits
 * and saves. initializeControls copies data into the views, and copyValuesFromForm copies the
 * views back into data before a save. Client search, client loading and PDF/XML downloads run
 * through spiceManager and come back through listeners that update the same data and views.
 * Concepts are edited in a sub-form started with startActivityForResult, and onActivityResult
 * merges the result into the list shared with ConceptosAdapter. Totals are recomputed in
 * calculateTotal after each concept or discount change.
 */
package com.pelmevio.facturagorila.activity.form;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelmevio.facturagorila.R;
import com.pelmevio.facturagorila.activity.display.PaymentDisplayContainerActivity;
import com.pelmevio.facturagorila.data.Cliente;
import com.pelmevio.facturagorila.data.Clientes;
import com.pelmevio.facturagorila.data.Comprobante;
import com.pelmevio.facturagorila.data.Concepto;
import com.pelmevio.facturagorila.data.ConceptoComprobante;
import com.pelmevio.facturagorila.data.Direccion;
import com.pelmevio.facturagorila.data.Impuesto;
import com.pelmevio.facturagorila.data.MetodoDePago;
import com.pelmevio.facturagorila.data.Moneda;
import com.pelmevio.facturagorila.data.ReceiptDateWrapper;
import com.pelmevio.facturagorila.data.RegimenFiscal;
import com.pelmevio.facturagorila.data.Sucursal;
import com.pelmevio.facturagorila.fragment.display.ReceiptType;
import com.pelmevio.facturagorila.network.DropboxClient;
import com.pelmevio.facturagorila.network.FGClient;
import com.pelmevio.facturagorila.network.FGJsonRequest;
import com.pelmevio.facturagorila.network.SpecialBinaryRequest;
import com.iangclifton.android.floatlabel.FloatLabel;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Edits a Comprobante through FormBaseActivity's data, spiceManager and sub-form plumbing;
 * getFormClass ties the generic form to Comprobante.
 */
public class ReceiptFormActivity extends FormBaseActivity<Comprobante> {

    /**
     * Adapter for the client autocomplete dropdown, showing each Cliente's business name and RFC
     * in list_item_client rows.
     */
    private class ClientesArrayAdapter extends ArrayAdapter<Cliente> {

        LayoutInflater inflater;

        public ClientesArrayAdapter(Context context, int textViewResourceId, List<Cliente> objects) {
            super(context, textViewResourceId, objects);

            inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        }

        /**
         * Reuses convertView when the list passes one back and inflates a fresh row only when it
         * is null, then rebinds both text fields for the item at position.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item_client, null);
            }

            Cliente item = getItem(position);

            TextView nameTextView = (TextView) convertView.findViewById(R.id.nameTextView);
            TextView rfcTextView = (TextView) convertView.findViewById(R.id.rfcTextView);

            nameTextView.setText(item.getRazonSocial());
            rfcTextView.setText(item.getRFC());

            return convertView;
        }

    }

    /**
     * Receives a single Cliente fetched by id; success goes to the one-client overload of
     * autocompleteRequestSuccess and failure to requestFailed.
     */
    private class FGFormClienteJsonRequestListener implements RequestListener<Cliente> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            requestFailed(spiceException);
        }

        @Override
        public void onRequestSuccess(Cliente cliente) {
            autocompleteRequestSuccess(cliente);
        }
    }

    /**
     * Receives a page of search results; success goes to the Clientes overload of
     * autocompleteRequestSuccess, which replaces the dropdown adapter.
     */
    private class FGFormClientesJsonRequestListener implements RequestListener<Clientes> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            requestFailed(spiceException);
        }

        @Override
        public void onRequestSuccess(Clientes clientes) {
            autocompleteRequestSuccess(clientes);
        }
    }

    private ArrayAdapter<Cliente> clienteArrayAdapter;
    private FloatLabel cuentaEditText;
    private FloatLabel notasEditText;
    private FloatLabel enviarEditText;
    private FloatLabel condicionPagoEditText;
    private ArrayAdapter<Moneda> monedaArrayAdapter;
    private Spinner direccionSpinner;
    private ArrayAdapter<Direccion> direccionArrayAdapter;
    private Spinner fechaSpinner;
    private ArrayAdapter<ReceiptDateWrapper> fechaArrayAdapter;
    private Spinner regFiscalSpinner;
    private ArrayAdapter<RegimenFiscal> regimenArrayAdapter;
    private Spinner sucursalSpinner;
    private ArrayAdapter<Sucursal> sucursalArrayAdapter;
    private AutoCompleteTextView clienteAutoCompleteTextView;
    private Spinner formaPagoSpinner;
    private ArrayAdapter<MetodoDePago> formaArrayAdapter;
    private Spinner monedaSpinner;
    private ListView conceptosListView;
    private TextView subtotalTextView;
    private TextView impuestoTextView;
    private TextView totalTextView;
    private TextView conceptoHintTextView;
    private FrameLayout totalFrameLayout;
    private TextView estadoTextView;
    private LinearLayout estadoLinearLayout;
    private boolean firstSelect = true;
    private ConceptosAdapter subListAdapter;
    private Button agregarButton;
    private FloatLabel tipoCambioEditText;
    private LinearLayout dropboxContainer;
    private CheckBox dropboxCheckBox;
    private FloatLabel descuentoEditText;
    private TextView descuentoTextView;
    private FloatLabel motivoEditText;
    private TextView folioTextView;
    private TextView cfdiTextView;
    private LinearLayout folioContainer;

    /**
     * Set once a cancellation sub-form reports success; onBackPressed then calls
     * updateResultIntent, and the flag survives recreation through the instance state.
     */
    private boolean invoiceCanceled;
    /**
     * Chosen in onCreate from the saved state or the launching intent; it sets the title, the
     * tipoComprobante sent on save and whether the payments menu item shows.
     */
    private ReceiptType receiptType;
    /**
     * Bundle keys for invoiceCanceled and receiptType; RECEIPT_TYPE_KEY is public because the same
     * name is read as an intent extra in onCreate.
     */
    private static String INVOICE_CANCELED_KEY = "INVOICE_CANCELED_KEY";
    public static String RECEIPT_TYPE_KEY = "RECEIPT_TYPE_KEY";

    @Override
    protected Class getFormClass() {
        return Comprobante.class;
    }

    /**
     * Runs before a save and writes each control back into data; the order does not matter because
     * each line sets a separate field.
     */
    @Override
    protected void copyValuesFromForm() {
        data.setTipoComprobante(receiptType.toString());

        // A spinner with no items reports a negative position, for example the address spinner
        // before any client is chosen, so these three lookups are skipped then and the ids already
        // in data stay as they were.
        int pos = direccionSpinner.getSelectedItemPosition();
        if (pos >= 0) {
            Direccion dir = direccionArrayAdapter.getItem(pos);
            // When the placeholder row added in clienteSelected is chosen, this stores its id of
            // -1.
            data.setDireccionId(dir.getDireccionId());
        }

        pos = sucursalSpinner.getSelectedItemPosition();
        if (pos >= 0) {
            Sucursal suc = sucursalArrayAdapter.getItem(pos);
            data.setSucursalId(suc.getSucursalId());
        }

        pos = regFiscalSpinner.getSelectedItemPosition();
        if (pos >= 0) {
            RegimenFiscal reg = regimenArrayAdapter.getItem(pos);
            data.setRegimenFiscalId(reg.getRegimenFiscalId());
        }

        // Payment method, currency and date are read without the position check, so they rely on
        // their spinners holding a selection.
        MetodoDePago metodo = formaArrayAdapter.getItem(formaPagoSpinner.getSelectedItemPosition());
        data.setMetodoDePagoId(metodo.getMetodoDePagoId());
        data.setNumeroDeCuenta(cuentaEditText.getEditText().getText().toString());

        Moneda moneda = monedaArrayAdapter.getItem(monedaSpinner.getSelectedItemPosition());
        data.setMoneda(moneda.getNombreCorto());

        data.setNotasDelCliente(notasEditText.getEditText().getText().toString());
        data.setCondicionesDePago(condicionPagoEditText.getEditText().getText().toString());

        String emails = enviarEditText.getEditText().getText().toString();
        data.setCorreosAEnviarComprobante(emails);
        // Empty or non-numeric text gives a rate of zero, as in the other amount fields.
        data.setTipoDeCambio(getBigDecimalFrom(tipoCambioEditText));
        data.setPorcentajeDescuento(getBigDecimalFrom(descuentoEditText));
        data.setMotivoDescuento(motivoEditText.getEditText().getText().toString());

        // The stored date is the wrapper's Date, so a saved receipt carries the time of the chosen
        // list entry, not the time of the save.
        ReceiptDateWrapper selectedDate = fechaArrayAdapter.getItem(fechaSpinner.getSelectedItemPosition());
        data.setFecha(selectedDate.getDate());
    }


    /**
     * Binds every control to data, fills the spinners from the signed-in user's lists, restores
     * earlier choices, attaches listeners and then locks everything when data is read-only.
     */
    @Override
    protected void initializeControls() {
        cuentaEditText = getFloatEditText(R.id.cuentaEditText, data.getNumeroDeCuenta());
        notasEditText = getFloatEditText(R.id.notasEditText, data.getNotasDelCliente());
        notasEditText.getEditText().setSingleLine(false);


        // Only a new receipt (id zero or below) with no payment terms gets the default text, so an
        // edited receipt keeps its empty terms.
        if (data.getComprobanteId() <= 0 && TextUtils.isEmpty(data.getCondicionesDePago())) {
            data.setCondicionesDePago(getString(R.string.default_condicion_pago));
        }

        condicionPagoEditText = getFloatEditText(R.id.condicionPagoEditText, data.getCondicionesDePago());
        enviarEditText = getFloatEditText(R.id.enviarEditText, data.getCorreosAEnviarComprobante());
        tipoCambioEditText = getFloatEditText(R.id.tipoCambioEditText, data.getTipoDeCambio().toString());

        subtotalTextView = (TextView)findViewById(R.id.subtotalTextView);
        impuestoTextView = (TextView)findViewById(R.id.impuestoTextView);
        conceptoHintTextView = (TextView)findViewById(R.id.conceptoHintTextView);
        totalTextView = (TextView)findViewById(R.id.totalTextView);
        motivoEditText = getFloatEditText(R.id.motivoEditText, data.getMotivoDescuento());
        motivoEditText.getEditText().setSingleLine(false);
        totalFrameLayout = (FrameLayout)findViewById(R.id.totalFrameLayout);
        estadoLinearLayout = (LinearLayout)findViewById(R.id.estadoLinearLayout);
        estadoTextView = (TextView)findViewById(R.id.estadoTextView);
        estadoTextView.setText(data.getEstadoComprobante());
        estadoLinearLayout.setVisibility(data.isReadOnly() ? View.VISIBLE : View.GONE);

        // A zero discount is shown as an empty field so the float label shows its hint instead of
        // "0"; compareTo is used so 0.00 also counts as zero.
        final String descuento = data.getPorcentajeDescuento().compareTo(BigDecimal.ZERO) == 0 ? "" :data.getPorcentajeDescuento().toString();

        descuentoEditText = getFloatEditText(R.id.descuentoEditText, descuento);

        descuentoTextView = (TextView) findViewById(R.id.descuentoTextView);
        folioContainer = (LinearLayout) findViewById(R.id.folioContainer);
        folioTextView = (TextView) findViewById(R.id.folioTextView);
        cfdiTextView = (TextView) findViewById(R.id.cfdiTextView);

        // The checks run in this order, so a canceled receipt is red even if it also reports paid;
        // a status matching none keeps the default color.
        if (data.isCanceled()) {
            estadoTextView.setTextColor(getResources().getColor(R.color.dark_red));
        } else if (data.isPaid()) {
            estadoTextView.setTextColor(getResources().getColor(R.color.dark_green));
        } else if (data.isDuePayment()) {
            estadoTextView.setTextColor(getResources().getColor(R.color.dark_yellow));
        }

        // Ids of zero or more get their subtotal and discount recomputed before updateTotalLabel
        // first shows them.
        if (data.getComprobanteId() >= 0) {
            data.calculateSubtotalAndDiscount();
        }

        updateTotalLabel();

        clienteAutoCompleteTextView = (AutoCompleteTextView) findViewById(R.id.clienteAutoCompleteTextView);

        // Each typed change starts a server search with the field's full text.
        clienteAutoCompleteTextView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Text written by choosing a suggestion is skipped, so picking a client does not
                // start another search.
                if (!clienteAutoCompleteTextView.isPerformingCompletion()) {
                    String text = clienteAutoCompleteTextView.getText().toString();
                    loadClientes(text);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {}
        });

        // Keeps the discount percentage in data in step with the field and recalculates totals on
        // each change.
        descuentoEditText.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                BigDecimal discount = getBigDecimalFrom(descuentoEditText);
                // A value over 100 is replaced with 100; setText fires this watcher again, and
                // that second pass, now at 100, stores the value in data. For 150, the field
                // becomes "100" and data gets 100.
                if (discount.floatValue() > 100f) {
                    discount = new BigDecimal(100d);
                    descuentoEditText.getEditText().setText(discount.toString());
                } else {
                    data.setPorcentajeDescuento(discount);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Recalculates after every edit, including the capped rewrite, so the labels
                // follow the current percentage.
                calculateTotal();
            }
        });

        // The clicked position indexes clienteArrayAdapter, the adapter last installed by
        // autocompleteRequestSuccess.
        clienteAutoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView adapter, View v, int i, long id) {
                Cliente item = clienteArrayAdapter.getItem(i);
                clienteSelected(item);
            }
        });

        direccionSpinner = (Spinner)findViewById(R.id.direccionSpinner);
        // Starts empty and hidden; clienteSelected swaps in a filled adapter and shows the spinner
        // once a client is known.
        direccionArrayAdapter = new ArrayAdapter<Direccion>(this, R.layout.spinner_item_address, R.id.labelSpinnerTextView, new ArrayList<Direccion>(0));
        direccionArrayAdapter.setDropDownViewResource(R.layout.custom_spinner_dropdown_item);
        direccionSpinner.setAdapter(direccionArrayAdapter);
        direccionSpinner.setVisibility(View.INVISIBLE);

        // An existing client id loads that client's details and addresses, either from data or
        // from the server.
        if (data.getClienteId() > 0) {
            loadCurrentClientData();
        }

        sucursalSpinner = (Spinner) findViewById(R.id.sucursalSpinner);
        // Branches, tax regimes, payment methods and currencies all come from the user held by
        // FGClient, not from the receipt.
        sucursalArrayAdapter = new ArrayAdapter<Sucursal>(this, R.layout.spinner_item_location, R.id.labelSpinnerTextView, FGClient.getInstance().getUser().getSucursales());
        sucursalArrayAdapter.setDropDownViewResource(R.layout.custom_spinner_dropdown_item);
        sucursalSpinner.setAdapter(sucursalArrayAdapter);

        // This loop and the next three similar ones have no break, so if two items share the
        // stored id the later one ends up selected.
        if (data.getSucursalId() > 0) {
            Sucursal s;
            for (int i = 0; i < sucursalArrayAdapter.getCount(); i++) {
                s = sucursalArrayAdapter.getItem(i);
                if (s.getSucursalId() == data.getSucursalId()) {
                    sucursalSpinner.setSelection(i);
                }
            }
        }

        regFiscalSpinner = (Spinner) findViewById(R.id.regFiscalSpinner);
        regimenArrayAdapter = new ArrayAdapter<RegimenFiscal>(this, R.layout.spinner_item_regimen, R.id.labelSpinnerTextView, FGClient.getInstance().getUser().getRegimenesFiscales());
        regimenArrayAdapter.setDropDownViewResource(R.layout.custom_spinner_dropdown_item);
        regFiscalSpinner.setAdapter(regimenArrayAdapter);


        if (data.getRegimenFiscalId() > 0) {
            RegimenFiscal s;
            for (int i = 0; i < regimenArrayAdapter.getCount(); i++) {
                s = regimenArrayAdapter.getItem(i);
                if (s.getRegimenFiscalId() == data.getRegimenFiscalId()) {
                    regFiscalSpinner.setSelection(i);
                }
            }
        }

        formaPagoSpinner = (Spinner) findViewById(R.id.formaPagoSpinner);
        formaArrayAdapter = new ArrayAdapter<MetodoDePago>(this, R.layout.spinner_item_paymenth_method, R.id.labelSpinnerTextView, FGClient.getInstance().getUser().getMetodosDePago());
        formaArrayAdapter.setDropDownViewResource(R.layout.custom_spinner_dropdown_item);
        formaPagoSpinner.setAdapter(formaArrayAdapter);

        if (data.getMetodoDePagoId() > 0) {
            MetodoDePago s;
            for (int i = 0; i < formaArrayAdapter.getCount(); i++) {
                s = formaArrayAdapter.getItem(i);
                if (s.getMetodoDePagoId() == data.getMetodoDePagoId()) {
                    formaPagoSpinner.setSelection(i);
                }
            }
        }

        monedaSpinner = (Spinner) findViewById(R.id.monedaSpinner);
        monedaArrayAdapter = new ArrayAdapter<Moneda>(this, R.layout.spinner_item_currency_type, R.id.labelSpinnerTextView, FGClient.getInstance().getUser().getMonedas());
        monedaArrayAdapter.setDropDownViewResource(R.layout.custom_spinner_dropdown_item);
        monedaSpinner.setAdapter(monedaArrayAdapter);

        // A stored currency code is matched case-insensitively; a new receipt with no code takes
        // the spinner's default item instead.
        if (!TextUtils.isEmpty(data.getMoneda())) {
            Moneda s;
            for (int i = 0; i < monedaArrayAdapter.getCount(); i++) {
                s = monedaArrayAdapter.getItem(i);
                if (s.getNombreCorto().equalsIgnoreCase(data.getMoneda())) {
                    // Not clickable marks the initial selection, so the listener keeps the stored exchange rate
                    monedaSpinner.setClickable(false);
                    monedaSpinner.setSelection(i, false);
                    if (!data.isReadOnly()) {
                        // An editable receipt with an empty exchange-rate field gets the
                        // currency's own rate; a value already in the field is kept.
                        if (TextUtils.isEmpty(tipoCambioEditText.getEditText().getText().toString())) {
                            tipoCambioEditText.getEditText().setText(s.getTipoDeCambio().toString());
                        }
                    }
                }
            }
        } else {
            // Writes the default selection back so data always names a currency before any later
            // total label uses it.
            Moneda moneda = monedaArrayAdapter.getItem(monedaSpinner.getSelectedItemPosition());
            data.setMoneda(moneda.getNombreCorto());
        }

        // Read-only receipts show the stored rate in place of anything the currency lookup above
        // may have filled in.
        if (data.isReadOnly()) {
            tipoCambioEditText.getEditText().setText(data.getTipoDeCambio().toString());
        }

        // On each currency change of an editable receipt this updates the rate, the code in data
        // and the total label.
        monedaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (!data.isReadOnly()) {
                    Moneda moneda = (Moneda)parent.getItemAtPosition(position);
                    // Peso amounts are forced to a rate of one in data, whatever the field shows.
                    if (moneda.isMexicanPeso()) {
                        data.setTipoDeCambio(BigDecimal.ONE);
                    }

                    // The first callback after setup finds the spinner marked non-clickable from
                    // the restore step, only restores clickability and keeps the stored rate;
                    // later user picks overwrite the field with the currency's rate.
                    if (!monedaSpinner.isClickable()) {
                        monedaSpinner.setClickable(true);
                    } else {
                        tipoCambioEditText.getEditText().setText(moneda.getTipoDeCambio().toString());
                    }
                    data.setMoneda(moneda.getNombreCorto());
                    updateTotalLabel();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });

        agregarButton = (Button)findViewById(R.id.agregarButton);
        dropboxContainer = (LinearLayout) findViewById(R.id.dropboxContainer);
        dropboxCheckBox = (CheckBox) findViewById(R.id.dropboxCheckBox);
        fechaSpinner = (Spinner) findViewById(R.id.fechaSpinner);
        // Holds the choices for the date spinner: the stored date when read-only, otherwise today
        // and yesterday.
        ArrayList<ReceiptDateWrapper> dates = new ArrayList<ReceiptDateWrapper>(2);

        // Read-only receipts have every input disabled, the add-concept button and Dropbox option
        // hidden, and the folio and fiscal folio shown.
        if (data.isReadOnly()) {
            TextView clientLabel = (TextView) findViewById(R.id.clientLabel);

            clientLabel.setVisibility(View.VISIBLE);

            cuentaEditText.getEditText().setEnabled(false);
            clienteAutoCompleteTextView.setEnabled(false);
            direccionSpinner.setEnabled(false);
            formaPagoSpinner.setEnabled(false);
            monedaSpinner.setEnabled(false);
            sucursalSpinner.setEnabled(false);
            regFiscalSpinner.setEnabled(false);
            agregarButton.setEnabled(false);
            agregarButton.setVisibility(View.GONE);
            notasEditText.getEditText().setEnabled(false);
            condicionPagoEditText.getEditText().setEnabled(false);
            enviarEditText.getEditText().setEnabled(false);
            tipoCambioEditText.getEditText().setEnabled(false);
            descuentoEditText.getEditText().setEnabled(false);
            motivoEditText.getEditText().setEnabled(false);
            dropboxContainer.setVisibility(View.GONE);
            folioContainer.setVisibility(View.VISIBLE);
            folioTextView.setText(String.format("%d", data.getFolio()));
            cfdiTextView.setText(data.getFolioFiscal());
            fechaSpinner.setEnabled(false);

            dates.add(new ReceiptDateWrapper(data.getFecha()));
        } else {
            folioContainer.setVisibility(View.GONE);
            // Editable receipts may be dated today or one day back; Calendar.add moves across
            // month and year boundaries correctly.
            dates.add(new ReceiptDateWrapper(Calendar.getInstance().getTime()));
            Calendar yesterday = Calendar.getInstance();
            yesterday.add(Calendar.DATE, -1);
            dates.add(new ReceiptDateWrapper(yesterday.getTime()));

            DropboxClient dropbox = DropboxClient.getInstance();
            // The Dropbox checkbox is only offered while the Dropbox client reports a connection.
            if (!dropbox.isConnected()) {
                dropboxContainer.setVisibility(View.GONE);
            }

        }

        fechaArrayAdapter = new ArrayAdapter<ReceiptDateWrapper>(this, R.layout.spinner_item_date, R.id.labelSpinnerTextView, dates);
        fechaArrayAdapter.setDropDownViewResource(R.layout.custom_spinner_dropdown_item);
        fechaSpinner.setAdapter(fechaArrayAdapter);

        Date selectedDate = data.getFecha();

        // A stored date is matched by calendar day and then replaced with the list entry's Date,
        // so data and the spinner agree. If no entry matches, for example a draft dated three days
        // ago, data keeps its old date while the spinner stays on today, and copyValuesFromForm
        // later saves today.
        if (selectedDate != null) {
            for (int i = 0; i < dates.size(); i++) {
                if (Comprobante.isSameDay(selectedDate, dates.get(i).getDate())) {
                    data.setFecha(dates.get(i).getDate());
                    fechaSpinner.setSelection(i, false);
                    break;
                }
            }
        } else {
            // A receipt with no date takes the first entry, today when editable.
            data.setFecha(dates.get(0).getDate());
        }

        conceptosListView=(ListView)findViewById(R.id.conceptosListView);

        if (data.isDraft()) {
            // Give draft concepts without an index a unique temporary one
            int fixInitialId = ConceptoSubFormActivity.INITIAL_ID_SEED;
            // subFormSuccess finds the edited concept by its index, so concepts sharing -1 would
            // all match the first one; counting down from the seed gives each a distinct value.
            List<ConceptoComprobante> conceptos = data.getConceptos();
            for (ConceptoComprobante concepto : conceptos) {
                if (concepto.getIndex() == -1) {
                    concepto.setIndex(fixInitialId);
                    fixInitialId--;
                }
            }
        }

        // The adapter receives the receipt's own concept list, so its edits and removals act on
        // that list.
        subListAdapter = new ConceptosAdapter(this, data.getConceptos());
        conceptosListView.setAdapter(subListAdapter);
        setHintVisibility();
    }

    /**
     * Read-only receipts get the issued-receipt menu with Dropbox shown only while connected and
     * payments hidden for credit notes; editable ones get the save menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();

        if (data.isReadOnly()) {
            inflater.inflate(R.menu.form_invoice_readonly, menu);
            menu.findItem(R.id.dropboxMenuItem).setVisible(DropboxClient.getInstance().isConnected());
            menu.findItem(R.id.paymenthMenuItem).setVisible(ReceiptType.NotaCredito != this.receiptType);
        } else {
            inflater.inflate(R.menu.form_invoice, menu);
        }

        return true;
    }

    /**
     * Needs a Dropbox connection and a loaded client; the receipt is queued as the pending
     * download and downloadToDropbox ends in finishedSavedToDropbox, which hides the loading view.
     */
    public void saveDropboxClick(MenuItem item) {
        DropboxClient client = DropboxClient.getInstance();
        if (client.isConnected() && data.getCliente() != null) {
            showLoading();

            client.setPendingDownload(data);
            downloadToDropbox(spiceManager);
        }
    }

    @Override
    protected void finishedSavedToDropbox() {
        hideLoading();
    }

    /**
     * The three save actions differ only in the draft and send flags set before onSaveClick: final
     * without sending, final and sent, and draft without sending. postSuccess reads the send flag
     * to pick its message.
     */
    public void onExtSaveClick(MenuItem item) {
        data.setEsBorrador(false);
        data.setEnviarAlCliente(false);

        onSaveClick(item);
    }

    public void onSaveSendClick(MenuItem item) {
        data.setEnviarAlCliente(true);
        data.setEsBorrador(false);
        onSaveClick(item);
    }

    public void onSaveDraftClick(MenuItem item) {
        data.setEnviarAlCliente(false);
        data.setEsBorrador(true);
        onSaveClick(item);
    }

    /**
     * Delegates to cancelInvoice, which checks the receipt's state first.
     */
    public void onCancelClick(MenuItem item) {
        cancelInvoice();
    }

    /**
     * Opens the payments screen for this receipt; if it reports PAYMENT_LIST_CHANGED,
     * onActivityResult reloads the receipt.
     */
    public void onPaymenthClick(MenuItem item) {
        showSubForm(data, data.getClass(), PaymentDisplayContainerActivity.class);
    }

    public void onCopyClick(MenuItem item) {
    }

    public void onViewXMLClick(MenuItem item) {
        beginViewXML();
    }

    public void onViewPdfClick(MenuItem item) {
        beginViewPdf();
    }

    public void onSendClick(MenuItem item) {
        beginSendInvoice();
    }

    /**
     * Allowed for receipts that can be emailed or are canceled; the old cache file is deleted
     * first so showXML's exists() check only sees this download.
     */
    private void beginViewXML() {
        if (data.canSendEmail() || data.isCanceled()) {
            this.deleteXmlIfExist();
            this.showLoading();
            downloadXml(false);
        }
    }

    /**
     * Same gate and order as the XML view: delete the old file, show loading, then download
     * without chaining on to the XML.
     */
    private void beginViewPdf() {
        if (data.canSendEmail() || data.isCanceled()) {
            this.deletePdfIfExist();
            this.showLoading();
            this.downloadPdf(false);
        }
    }

    /**
     * Hides loading before checking the file, so a failed save (no file) just ends the spinner
     * with no message.
     */
    private void showPdf() {
        File pdfFile = getPdfFile();

        hideLoading();

        if (pdfFile.exists()) {
            Uri path = Uri.fromFile(pdfFile);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(path, "application/pdf");

            try {
                startActivity(Intent.createChooser(intent, getString(R.string.ver_pdf)));
            } catch (ActivityNotFoundException e) {
                showMessage(R.string.error, R.string.no_visor_pdf_instalado, 0, false);
            }
        }
    }

    /**
     * Same as showPdf but for the XML file with a text/xml type; a missing file just ends the
     * loading view.
     */
    private void showXML() {
        File xmlFile = getXmlFile();

        hideLoading();

        if (xmlFile.exists()) {
            Uri path = Uri.fromFile(xmlFile);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(path, "text/xml");

            try {
                startActivity(Intent.createChooser(intent, getString(R.string.ver_xml)));
            } catch (ActivityNotFoundException e) {
                showMessage(R.string.error, R.string.no_visor_xml_instalado, 0, false);
            }
        }
    }

    /**
     * Last step of the send chain: builds an email with the client's address, a fixed subject and
     * whichever of the two cache files exist.
     */
    private void sendInvoice() {
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("message/rfc822");

        Cliente cte = data.getCliente();

        if (cte != null) {
            intent.putExtra(Intent.EXTRA_EMAIL, new String[] { cte.getEmail() });
        }

        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.envio_comprobante_subject));

        File pdfFile = getPdfFile();
        File xmlFile = getXmlFile();

        ArrayList<Uri> uris = new ArrayList<Uri>();

        // Each attachment is added only if its file exists, so a failed XML download still sends
        // the PDF alone.
        if (pdfFile.exists()) {
            uris.add(Uri.fromFile(pdfFile));
        }

        if (xmlFile.exists()) {
            uris.add(Uri.fromFile(xmlFile));
        }

        hideLoading();

        // With no files at all, no chooser opens and loading has already been hidden.
        if (uris.size() > 0) {
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            try {
                startActivity(Intent.createChooser(intent, getString(R.string.enviar_email)));
            } catch (android.content.ActivityNotFoundException e) {
                showMessage(R.string.error, R.string.no_cliente_email, 0, false);
            }
        }
    }

    /**
     * Clears the fixed-name cache files so a leftover from another receipt cannot be shown or
     * attached.
     */
    private void deletePdfIfExist() {
        File pdf = getPdfFile();
        if (pdf.exists()) {
            pdf.delete();
        }
    }

    private void deleteXmlIfExist() {
        File xml = getXmlFile();
        if (xml.exists()) {
            xml.delete();
        }
    }

    /**
     * Both files use one fixed name in the external cache, so each download overwrites the
     * previous receipt's file.
     */
    private File getPdfFile() {
        return new File(getExternalCacheDir(), "Comprobante.pdf");
    }

    private File getXmlFile() {
        return new File(getExternalCacheDir(), "Comprobante.xml");
    }

    /**
     * Unlike the file names, these cache keys include the receipt id, so RoboSpice keeps separate
     * cached downloads per receipt.
     */
    private String getPdfCacheKey() {
        return getCacheKey() + data.getComprobanteId() + ".pdf";
    }

    private String getXmlCacheKey() {
        return getCacheKey() + data.getComprobanteId() + ".xml";
    }

    /**
     * Starts the chain downloadPdf(true) then downloadXml(true) then sendInvoice, after removing
     * both old files; receipts that cannot be emailed do nothing.
     */
    public void beginSendInvoice() {
        if (data.canSendEmail()) {

            deleteXmlIfExist();
            deletePdfIfExist();

            showLoading();
            downloadPdf(true);
        }
    }

    /**
     * If the file cannot be opened, this returns without writing, and a copy that fails partway is
     * deleted. Callers check exists() before using the file.
     */
    public void saveFile(InputStream input, File file) {
        OutputStream output;
        try {
            output = new FileOutputStream(file);
        } catch (Exception e) {
            return;
        }
        try {
            // Copies in 1 KB chunks until read returns -1, writing only the bytes each read
            // filled.
            byte[] buffer = new byte[1024];
            int read;

            while ((read = input.read(buffer)) != -1) {
                output.write(buffer, 0, read);
            }
            output.flush();
        } catch (Exception e) {
            e.printStackTrace();
            file.delete();
        } finally {
            try {
                output.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * continueDownload selects the send chain (fetch the XML next) or plain viewing (open the
     * PDF).
     */
    protected void downloadPdf(final boolean continueDownload) {
        String pdfUrl = String.format("%scomprobantepdf/%d", FGClient.kServiceURL, data.getComprobanteId());
        final SpecialBinaryRequest request = new SpecialBinaryRequest(pdfUrl);

        // A cached response up to a week old can be returned in place of a fresh download for this
        // receipt id.
        spiceManager.execute(request, getPdfCacheKey(), DurationInMillis.ONE_WEEK, new RequestListener<InputStream>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                // A failed PDF ends the chain here, so sending never starts without the PDF
                // request having succeeded.
                deletePdfIfExist();
                hideLoading();
                showMessage(R.string.error, R.string.no_pudo_descargar_pdf, 0, false);
            }

            @Override
            public void onRequestSuccess(InputStream inputStream) {
                // The chain continues even if saveFile could not write; later steps decide by
                // whether the file exists.
                saveFile(inputStream, getPdfFile());
                if (continueDownload) {
                    downloadXml(true);
                } else {
                    showPdf();
                }
            }
        });
    }

    /**
     * sendInvoice selects whether a finished download leads to the email or to the XML viewer.
     */
    public void downloadXml(final boolean sendInvoice) {
        String xmlUrl = String.format("%scomprobantexml/%d", FGClient.kServiceURL, data.getComprobanteId());
        final SpecialBinaryRequest request = new SpecialBinaryRequest(xmlUrl);

        spiceManager.execute(request, getXmlCacheKey(), DurationInMillis.ONE_WEEK, new RequestListener<InputStream>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                deleteXmlIfExist();
                // Sending still mails the PDF; viewing reports the failure.
                if (sendInvoice) {
                    sendInvoice();
                } else {
                    hideLoading();
                    showMessage(R.string.error, R.string.no_pudo_descargar_pdf, 0, false);
                }
            }

            @Override
            public void onRequestSuccess(InputStream inputStream) {
                // A null stream removes any old file so the next step sees no XML.
                if (inputStream == null) {
                    deleteXmlIfExist();
                } else {
                    File xml = getXmlFile();
                    saveFile(inputStream, xml);
                }

                if (sendInvoice) {
                    sendInvoice();
                } else {
                    showXML();
                }
            }
        });
    }

    public void onViewPaymenthsClick(MenuItem item) {
    }

    /**
     * Makes the chosen client current: stores it in data, shows its name as the hint, fills the
     * email field and rebuilds the address spinner. A null client does nothing.
     */
    protected void clienteSelected(Cliente cliente) {
        if (cliente != null) {
            data.setCliente(cliente);
            clienteAutoCompleteTextView.setHint(data.getNombreCliente());
            clienteAutoCompleteTextView.setText("");
            enviarEditText.getEditText().setText(cliente.getEmail());

            List<Direccion> dirs = data.getCliente().getDirecciones();

            // Copying lets the placeholder be added without changing the client's own address
            // list.
            List<Direccion> realDirs = new ArrayList<Direccion>(dirs);

            // The placeholder sits first with id -1, so "not defined" is the default and saves as
            // -1.
            Direccion empty = new Direccion();
            empty.setDireccionCompleta(getString(R.string.sin_definir));
            empty.setDireccionId(-1);
            realDirs.add(0, empty);

            direccionArrayAdapter = new ArrayAdapter<Direccion>(this, R.layout.spinner_item_address, R.id.labelSpinnerTextView, realDirs);
            direccionArrayAdapter.setDropDownViewResource(R.layout.custom_spinner_dropdown_item);
            direccionSpinner.setAdapter(direccionArrayAdapter);
            direccionArrayAdapter.notifyDataSetChanged();
            direccionSpinner.setVisibility(View.VISIBLE);

            // A nonzero stored address id reselects the matching row, including the placeholder
            // when the id is -1.
            if (data.getDireccionId() != 0) {
                Direccion d;
                for (int i = 0; i < direccionArrayAdapter.getCount(); i++) {
                    d = direccionArrayAdapter.getItem(i);
                    if (d.getDireccionId() == data.getDireccionId()) {
                        direccionSpinner.setSelection(i, false);
                    }
                }
            }

            hideKeyboard();
        }
    }


    /**
     * Asks for up to 10 clients, sending the same text as RFC, name and email filters.
     */
    protected void loadClientes(String searchText) {
        FGJsonRequest<Clientes> request = new FGJsonRequest<Clientes>(Clientes.class);
        Map<String, String> params = new HashMap<String, String>();
        params.put("epp", String.valueOf(10));
        params.put("rfc", searchText);
        params.put("nombre", searchText);
        params.put("email", searchText);
        request.setParams(params);

        // ALWAYS_EXPIRED makes each search go to the server even though every search shares one
        // cache key.
        spiceManager.execute(request, getCacheKey() + "todos_clientes", DurationInMillis.ALWAYS_EXPIRED, new FGFormClientesJsonRequestListener());
    }

    /**
     * Each result page replaces the dropdown adapter, so the list shows only the latest response.
     */
    protected  void autocompleteRequestSuccess(Clientes item) {
        clienteArrayAdapter = new ClientesArrayAdapter(this, android.R.layout.simple_spinner_item, item.getResultados());
        clienteArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        clienteAutoCompleteTextView.setAdapter(clienteArrayAdapter);
        clienteArrayAdapter.notifyDataSetChanged();
    }

    /**
     * Handles the by-id fetch from loadCurrentClientData, ending the loading view it started.
     */
    protected  void autocompleteRequestSuccess(Cliente item) {
        clienteSelected(item);
        hideLoading();
    }

    /**
     * Uses the client object already in data when present; otherwise fetches it by id with a blank
     * Cliente carrying only that id, with loading shown and the keyboard hidden until it returns.
     */
    protected void loadCurrentClientData() {
        if (data.getCliente() != null) {
            clienteSelected(data.getCliente());
        } else {
            showLoading();

            hideKeyboard();
            FGJsonRequest<Cliente> request = new FGJsonRequest<Cliente>(Cliente.class);

            Cliente cliente = new Cliente();
            cliente.setClienteId(data.getClienteId());

            request.setData(cliente);

            spiceManager.execute(request, getCacheKey() + "cliente", DurationInMillis.ALWAYS_EXPIRED, new FGFormClienteJsonRequestListener());
        }
    }

    /**
     * Merges a concept returned by ConceptoSubFormActivity into the list; a result that does not
     * deserialize leaves the list unchanged but still refreshes the hint.
     */
    @Override
    protected void subFormSuccess(String json){
        ConceptoComprobante savedObject = (ConceptoComprobante) deSerializeObject(json, ConceptoComprobante.class);

        if (savedObject != null) {
            List<ConceptoComprobante> items = data.getConceptos();
            ConceptoComprobante currentItem = null;

            int index = 0;

            for (int i = 0; i < items.size(); ++i) {
                ConceptoComprobante temp = items.get(i);
                // Matching is by concept index, not position: an edited concept replaces its old
                // entry in place, and an index not found, such as a new concept, is appended.
                if (temp.getIndex() == savedObject.getIndex()) {
                    currentItem = temp;
                    index = i;
                    break;
                }
            }

            if (currentItem == null) {
                items.add(savedObject);
            } else {
                items.set(index, savedObject);
            }

            // Recalculating here keeps the totals in data current before the next save.
            subListAdapter.setItems(items);
            subListAdapter.notifyDataSetChanged();
            calculateTotal();
        }

        setHintVisibility();
    }

    /**
     * With no concepts the hint replaces the totals block; one or more concepts show totals.
     */
    private void setHintVisibility() {
        if (data.getConceptos().size() > 0) {
            conceptoHintTextView.setVisibility(View.GONE);
            totalFrameLayout.setVisibility(View.VISIBLE);
        } else {
            conceptoHintTextView.setVisibility(View.VISIBLE);
            totalFrameLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void subFormCanceled() {

    }

    /**
     * Shows subtotal, tax, discount and total from values already in data; the total alone is
     * formatted with the currency code.
     */
    private void updateTotalLabel() {
        subtotalTextView.setText(getString(R.string.subtotal, formatMoney(data.getCalculatedSubtotal())));
        impuestoTextView.setText(getString(R.string.impuesto, formatMoney(data.getTotalImpuestos())));

        updateDiscountLabel();

        totalTextView.setText(getString(R.string.total, formatMoney(data.getTotalComprobante(), data.getMoneda())));
    }

    private void updateDiscountLabel() {
        descuentoTextView.setText(getString(R.string.descuento_calculado, formatMoney(data.getCalculatedDiscount())));
    }

    /**
     * Recomputes subtotal, discount, tax and total from the concepts and the discount percentage,
     * then refreshes the labels.
     */
    private void calculateTotal() {
        BigDecimal total = BigDecimal.ZERO;
        BigDecimal totalTax = BigDecimal.ZERO;
        // A percentage of 10 becomes 0.1; dividing by 100 always gives an exact decimal, so divide
        // without a rounding mode does not throw here.
        BigDecimal discount = data.getPorcentajeDescuento().divide(BigDecimal.valueOf(100));

        BigDecimal incrementalDiscount = BigDecimal.ZERO;

        List<ConceptoComprobante> conceptos = data.getConceptos();

        for (ConceptoComprobante concepto : conceptos) {
            // Tax is charged on the discounted amount while total keeps the full subtotal. For one
            // concept of 100 at 10% with a signed rate of 0.16: discounted 90, tax 14.4, subtotal
            // 100.
            BigDecimal subTotal = concepto.getSubTotal();
            BigDecimal subtotalDiscount = subTotal.multiply(discount);
            BigDecimal subtotalWithDiscount = subTotal.subtract(subtotalDiscount);
            incrementalDiscount.add(subtotalDiscount);
            BigDecimal tax = BigDecimal.ZERO;

            Concepto meta = concepto.getConcepto();
            List<Impuesto> impuestos = meta.getImpuestos();

            for (Impuesto impuesto : impuestos) {
                // Signed rates let some taxes add and others subtract within the same concept's
                // tax sum.
                tax = tax.add(impuesto.getSignedTasa().multiply(subtotalWithDiscount));
            }

            total = total.add(subTotal);
            totalTax = totalTax.add(tax);
        }

        // The discount is taken once on the summed subtotal; for the example above, 100 times 0.1
        // gives 10.
        BigDecimal descuentoTotal = total.multiply(discount);

        data.setCalculatedSubtotal(total);

        BigDecimal finalTotal = total.add(totalTax);

        data.setCalculatedDiscount(descuentoTotal);
        data.setTotalImpuestos(totalTax);

        // Final total is subtotal plus tax minus discount: 100 + 14.4 - 10 = 104.4 for the
        // example.
        finalTotal = finalTotal.subtract(descuentoTotal);

        data.setTotalComprobante(finalTotal);

        updateTotalLabel();
    }

    public void agregarButtonClick(View v) {
        showSubFormWithCurrency(null, ConceptoComprobante.class, ConceptoSubFormActivity.class);
    }

    /**
     * Starts a concept sub-form carrying the serialized concept (empty string for a new one) and
     * the receipt's currency; the parameter data is the concept, while this.data is the receipt.
     */
    protected void showSubFormWithCurrency(Object data, Class dataType, Class subFormType) {
        Intent intent = new Intent(this, subFormType);

        String extra = "";

        if (data != null) {
            extra = serializeObject(data, dataType);
        }

        // These extra names must match what the sub-form reads; the result comes back to
        // onActivityResult under SUBFORM_REQUEST_CODE.
        intent.putExtra("FormBaseActivity_DATA_EXTRA", extra);
        intent.putExtra("FORM_CURRENCY", this.data.getMoneda());
        startActivityForResult(intent, SUBFORM_REQUEST_CODE);
    }

    /**
     * Sets the layout before initializeControls because that method looks every view up by id.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_form_invoice);

        // onRestoreInstanceState runs only after onCreate, so the receipt type is read here as
        // well, where the title and controls already need it; 0 is the fallback value.
        if (savedInstanceState != null) {
            this.receiptType = ReceiptType.typeWithValue(savedInstanceState.getInt(RECEIPT_TYPE_KEY, 0));
        } else {
            Intent intent = getIntent();
            this.receiptType = ReceiptType.typeWithValue(intent.getIntExtra(RECEIPT_TYPE_KEY, 0));
        }

        setTitle(receiptType.titleByType(getApplicationContext()));

        initializeControls();
    }

    /**
     * The row's ViewHolder holds the current position, which picks the concept to send to the edit
     * sub-form.
     */
    protected void subListItemClick(View v) {
        ViewHolder h = (ViewHolder) v.getTag();

        ConceptoComprobante concepto = (ConceptoComprobante)subListAdapter.getItem(h.index);

        showSubFormWithCurrency(concepto, ConceptoComprobante.class, ConceptoSubFormActivity.class);
    }

    /**
     * The delete button's tag holds the row position as text, set on each bind in getView, so it
     * points at the current row even in a recycled view.
     */
    protected void subListItemDeleteClick(View v) {
        String sPosition = v.getTag().toString();
        int position = Integer.parseInt(sPosition);

        subListAdapter.removeItemAt(position);

        calculateTotal();
        setHintVisibility();
    }

    /**
     * Shows the sent or saved message according to the flag set by the chosen save action, then
     * queues a Dropbox copy if the box is ticked and the connection is still up.
     */
    @Override
    protected void postSuccess() {
        if (data.getEnviarAlCliente()) {
            showMessage(R.string.exito, R.string.factura_enviar_exitoso, 0, true);
        } else {
            showMessage(R.string.exito, R.string.factura_guardar_exitoso, 0, true);
        }

        if (dropboxCheckBox.isChecked()) {
            DropboxClient client = DropboxClient.getInstance();
            if (client.isConnected()) {
                client.setPendingDownload(data);
            }
        }
    }

    /**
     * A server response without its client keeps the client already loaded here, so the form does
     * not lose the name and addresses it shows.
     */
    @Override
    protected void requestSuccess(Comprobante data) {
        if (data != null && data.getCliente() == null && this.data.getCliente() != null) {
            data.setCliente(this.data.getCliente());
        }

        super.requestSuccess(data);
    }

    /**
     * Only read-only receipts that are not already canceled open the cancellation sub-form; the
     * other two cases show an error.
     */
    protected void cancelInvoice() {
        if (!data.isReadOnly()) {
            showMessage(R.string.error, R.string.no_se_puede_cancelar_comprobante, 0, false);
        } else if (data.isCanceled()) {
            showMessage(R.string.error, R.string.ya_cancelada, 0, false);
        } else {
            showSubForm(data, data.getClass(), CancelInvoiceFormActivity.class);
        }
    }

    /**
     * Reloads the now canceled receipt and marks that the caller must be told on the way back.
     */
    protected void cancelInvoiceSuccess() {
        reloadDataFromServer();
        invoiceCanceled = true;
    }

    /**
     * The Intent parameter shadows the data field inside this method. The three result-code checks
     * are separate ifs, each handling one code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == SUBFORM_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                String result = data.getStringExtra("FormBaseActivity_FORM_DATA_RESULT");
                String name = data.getStringExtra("FormBaseActivity_FORM_DATA_NAME");

                // Sub-form results are told apart by the reported class name: the cancellation
                // form's result triggers a reload, any other is treated as a saved concept.
                if (CancelInvoiceFormActivity.class.toString().equalsIgnoreCase(name)) {
                    cancelInvoiceSuccess();
                } else {
                    subFormSuccess(result);
                }
            }

            if (resultCode == RESULT_CANCELED) {
                subFormCanceled();
            }

            // The payments screen reports changes with its own result code, which reloads the
            // receipt and updates the result for this activity's caller.
            if (resultCode == PaymentDisplayContainerActivity.PAYMENT_LIST_CHANGED) {
                reloadDataFromServer();
                updateResultIntent();
            }
        }
    }

    /**
     * Sets the result intent only after a cancellation, then leaves as usual.
     */
    @Override
    public void onBackPressed() {
        if (invoiceCanceled) {
            updateResultIntent();
        }

        super.onBackPressed();
    }

    /**
     * Saves the cancellation flag and the receipt type's numeric value so both survive recreation.
     */
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            savedInstanceState.putBoolean(INVOICE_CANCELED_KEY, invoiceCanceled);
            savedInstanceState.putInt(RECEIPT_TYPE_KEY, this.receiptType.getValue());
        }
    }

    /**
     * Restores both values; onCreate has already read the type from the same bundle.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            invoiceCanceled = savedInstanceState.getBoolean(INVOICE_CANCELED_KEY, false);
            this.receiptType = ReceiptType.typeWithValue(savedInstanceState.getInt(RECEIPT_TYPE_KEY, 0));
        }
    }

    /**
     * Per-row state for the concept list: index is the row position used by clicks, id is the
     * concept's own index.
     */
    static class ViewHolder{
        public int index;
        public int id;
        ImageButton borrarButton;
        TextView descripcionTextView;
        TextView subtotalTextView;

        public String toString(){
            return String.format("ViewHolder \u201A[id=%d descripcionTextView=%s subtotalTextView=%s index=%d]" ,
                    id, descripcionTextView.getText().toString(), subtotalTextView.getText().toString(), index);
        }
    }

    /**
     * Concept list adapter that works on the list it is given, not a copy, so removals change that
     * list.
     */
    private class ConceptosAdapter extends BaseAdapter {
        private Context mContext;
        private List<ConceptoComprobante> items;

        private LayoutInflater inflater;

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }


        /**
         * Listeners are attached only when a row is inflated, and only for editable receipts;
         * read-only rows hide the delete button and take no clicks.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.list_item_concept_invoice, null);
                convertView.setTag(holder);

                holder.borrarButton = (ImageButton) convertView.findViewById(R.id.borrarButton);
                holder.descripcionTextView = (TextView) convertView.findViewById(R.id.descripcionTextView);
                holder.subtotalTextView = (TextView) convertView.findViewById(R.id.subtotalTextView);

                if (data.isReadOnly()) {
                    holder.borrarButton.setVisibility(View.GONE);
                } else {
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            subListItemClick(view);
                        }
                    });

                    holder.borrarButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            subListItemDeleteClick(view);
                        }
                    });
                }
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Position, tag and text are rebound on every call, so a recycled row always points at
            // its current item.
            ConceptoComprobante item = (ConceptoComprobante) getItem(position);

                holder.id = item.getIndex();
                holder.index = position;
                holder.borrarButton.setTag(String.valueOf(position));
                holder.descripcionTextView.setText(item.getDescripcion());
                holder.subtotalTextView.setText(getString(R.string.subtotal, formatMoney(item.getSubTotal())));

            return convertView;
        }

        /**
         * Keeps the context only to get an inflater, then installs the initial list through
         * setItems.
         */
        public ConceptosAdapter(Context c, List<ConceptoComprobante> data) {
            mContext = c;

            inflater = LayoutInflater.from(mContext);

            setItems(data);
        }

        /**
         * Stores the reference as given; a null list becomes a new empty list that is not linked
         * to the receipt.
         */
        public void setItems(List<ConceptoComprobante> data) {
            items = data;

            if (items == null) {
                items=new ArrayList<ConceptoComprobante>(0);
            }
        }

        /**
         * Positions at or past the end are ignored, but the list is redrawn either way.
         */
        public void removeItemAt(int position) {
            if (position < items.size()) {
                items.remove(position);
            }
            notifyDataSetChanged();
        }
    }
}
