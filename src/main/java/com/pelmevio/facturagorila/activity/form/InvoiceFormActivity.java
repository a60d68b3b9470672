/*
 * Edits and displays one invoice (Factura) held in the base class's data field. initializeControls
 * fills the fields, spinners and concept list from it, and edits flow back into it through text
 * watchers, spinner listeners and copyValuesFromForm, while calculateTotal keeps its subtotal,
 * tax, discount and total in step with the concept list. Concepts are added or edited in
 * ConceptoSubFormActivity and come back through onActivityResult to subFormSuccess, matched by
 * their index. Clients are searched or fetched through the spice manager as the user types.
 * Read-only invoices get menu actions that download the PDF and XML into the external cache
 * directory to view or email them, and that open the cancel and payment screens.
 */
package com.pelmevio.facturagorila.activity.form;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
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
import android.widget.EditText;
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
import com.pelmevio.facturagorila.data.Concepto;
import com.pelmevio.facturagorila.data.ConceptoFactura;
import com.pelmevio.facturagorila.data.Direccion;
import com.pelmevio.facturagorila.data.Factura;
import com.pelmevio.facturagorila.data.Impuesto;
import com.pelmevio.facturagorila.data.MetodoDePago;
import com.pelmevio.facturagorila.data.Moneda;
import com.pelmevio.facturagorila.data.RegimenFiscal;
import com.pelmevio.facturagorila.data.Sucursal;
import com.pelmevio.facturagorila.network.DropboxClient;
import com.pelmevio.facturagorila.network.FGClient;
import com.pelmevio.facturagorila.network.FGJsonRequest;
import com.pelmevio.facturagorila.network.SpecialBinaryRequest;
import com.pelmevio.facturagorila.ui.DateDialogFragment;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements DateDialogListener so that the date picker opened from the date label reports back
 * through onDateSet.
 */
public class InvoiceFormActivity extends FormBaseActivity<Factura> implements DateDialogFragment.DateDialogListener  {
    /**
     * Bundle key under which invoiceCanceled survives recreation, so a cancellation made before a
     * rotation still updates the result intent on back.
     */
    private static String INVOICE_CANCELED_KEY = "INVOICE_CANCELED_KEY";
    private AutoCompleteTextView clienteAutoCompleteTextView;
    private ListView conceptosListView;
    /**
     * Rebuilt from each client search result; the item click listener reads the chosen client from
     * it by position, so it must be the adapter currently attached to the autocomplete view.
     */
    private ArrayAdapter<Cliente> clienteArrayAdapter;
    /**
     * Starts empty and is replaced in clienteSelected with the chosen client's addresses;
     * copyValuesFromForm reads the selected address from it.
     */
    private ArrayAdapter<Direccion> direccionArrayAdapter;
    private ArrayAdapter<Sucursal> sucursalArrayAdapter;
    private ArrayAdapter<RegimenFiscal> regimenArrayAdapter;
    private ArrayAdapter<MetodoDePago> formaArrayAdapter;
    private ArrayAdapter<Moneda> monedaArrayAdapter;
    private Spinner direccionSpinner;
    private Spinner sucursalSpinner;
    private Spinner regFiscalSpinner;
    private Spinner formaPagoSpinner;
    private Spinner monedaSpinner;
    private boolean firstSelect = true;
    private EditText tipoCambioEditText;
    private EditText descuentoEditText;
    private EditText cuentaEditText;
    private EditText enviarEditText;
    private EditText notasEditText;
    private EditText condicionPagoEditText;
    private TextView fechaTextView;
    private TextView subtotalTextView;
    private TextView impuestoTextView;
    private TextView descuentoTextView;
    private TextView totalTextView;
    private LinearLayout cambioContainer;
    private EditText motivoEditText;
    private ConceptosAdapter subListAdapter;
    private Button agregarButton;
    private FrameLayout totalFrameLayout;
    private TextView conceptoHintTextView;
    private LinearLayout dropboxContainer;
    private CheckBox dropboxCheckBox;
    /**
     * Set once a cancellation returns OK; onBackPressed then calls updateResultIntent so the
     * calling screen learns that the invoice changed.
     */
    private boolean invoiceCanceled;
    private LinearLayout estadoLinearLayout;
    private TextView estadoTextView;

    @Override
    protected Class getFormClass() {
        return Factura.class;
    }

    /**
     * Pulls the editable controls back into data before saving. The address, Sucursal and
     * RegimenFiscal spinners report -1 when nothing is selected, for instance before any client
     * address is loaded, and in that case the stored id is left unchanged.
     */
    @Override
    protected void copyValuesFromForm() {
        // direccion
        int pos = direccionSpinner.getSelectedItemPosition();
        if(pos >= 0) {
            Direccion dir = direccionArrayAdapter.getItem(pos);
            data.setDireccionId(dir.getDireccionId());
        }

        pos = sucursalSpinner.getSelectedItemPosition();
        if(pos >= 0) {

            Sucursal suc = sucursalArrayAdapter.getItem(pos);
            data.setSucursalId(suc.getSucursalId());
        }

        pos = regFiscalSpinner.getSelectedItemPosition();
        if(pos >= 0) {
            RegimenFiscal reg = regimenArrayAdapter.getItem(pos);
            data.setRegimenFiscalId(reg.getRegimenFiscalId());
        }

        MetodoDePago metodo = formaArrayAdapter.getItem(formaPagoSpinner.getSelectedItemPosition());
        data.setMetodoDePagoId(metodo.getMetodoDePagoId());
        data.setNumeroDeCuenta(cuentaEditText.getText().toString());
        Moneda moneda = monedaArrayAdapter.getItem(monedaSpinner.getSelectedItemPosition());
        data.setMoneda(moneda.getNombreCorto());
        data.setNotasDelCliente(notasEditText.getText().toString());
        data.setCondicionesDePago(condicionPagoEditText.getText().toString());
        String emails = enviarEditText.getText().toString();
        data.setCorreosAEnviarFactura(emails);
        data.setTipoDeCambio(getBigDecimalFrom(tipoCambioEditText));
        data.setPorcentajeDescuento(getBigDecimalFrom(descuentoEditText));
        data.setMotivoDescuento(motivoEditText.getText().toString());

        // The label text is parsed with dd/MM/yyyy; if it does not match, the ParseException is
        // ignored and data keeps its previous date, which onDateSet normally already set.
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
        try {
            data.setFecha(format.parse(fechaTextView.getText().toString()));
        } catch (ParseException e) {
        }
    }

    /**
     * Runs once from onCreate after the layout is set. Order matters: later steps read views and
     * values set earlier, such as cambioContainer's visibility and the currency already stored in
     * data.
     */
    @Override
    protected void initializeControls() {
        cuentaEditText = getEditText(R.id.cuentaEditText, data.getNumeroDeCuenta());
        notasEditText = getEditText(R.id.notasEditText, data.getNotasDelCliente());
        // Only a new invoice (id 0 or below) with no conditions gets the default
        // payment-conditions text; an existing invoice keeps its value, even an empty one.
        if(data.getFacturaId() <= 0 && TextUtils.isEmpty(data.getCondicionesDePago())) {
            data.setCondicionesDePago(getString(R.string.default_condicion_pago));
        }

        condicionPagoEditText = getEditText(R.id.condicionPagoEditText, data.getCondicionesDePago());
        enviarEditText = getEditText(R.id.enviarEditText, data.getCorreosAEnviarFactura());
        fechaTextView = (TextView)findViewById(R.id.fechaTextView);
        fechaTextView.setText(formatDate(data.getFecha()));
        tipoCambioEditText = getEditText(R.id.tipoCambioEditText, data.getTipoDeCambio().toString());
        subtotalTextView = (TextView)findViewById(R.id.subtotalTextView);
        impuestoTextView = (TextView) findViewById(R.id.impuestoTextView);
        conceptoHintTextView = (TextView) findViewById(R.id.conceptoHintTextView);
        totalTextView = (TextView)findViewById(R.id.totalTextView);
        cambioContainer = (LinearLayout) findViewById(R.id.cambioContainer);
        motivoEditText = getEditText(R.id.motivoEditText, data.getMotivoDescuento());
        totalFrameLayout = (FrameLayout) findViewById(R.id.totalFrameLayout);
        estadoLinearLayout = (LinearLayout) findViewById(R.id.estadoLinearLayout);
        estadoTextView = (TextView) findViewById(R.id.estadoTextView);
        estadoTextView.setText(data.getEstadoFactura());
        // The status row is shown only for read-only invoices; editable ones hide it.
        estadoLinearLayout.setVisibility(data.isReadOnly() ? View.VISIBLE : View.GONE);

        // A zero discount leaves the field empty instead of showing 0; compareTo is used so that 0
        // and 0.00 both count as zero.
        descuentoEditText = getEditText(R.id.descuentoEditText, data.getPorcentajeDescuento().compareTo(BigDecimal.ZERO) != 0 ? data.getPorcentajeDescuento().toString() : "");
        descuentoTextView = (TextView) findViewById(R.id.descuentoTextView);

        // The checks are ordered: red for cancelled, then green for paid, then yellow for due. A
        // cancelled invoice is red even if it is also marked paid, and any other state keeps the
        // layout's default colour.
        if(data.isCanceled()){
            estadoTextView.setTextColor(getResources().getColor(R.color.dark_red));
        } else if(data.isPaid()){
            estadoTextView.setTextColor(getResources().getColor(R.color.dark_green));
        } else if(data.isDuePayment()){
            estadoTextView.setTextColor(getResources().getColor(R.color.dark_yellow));
        }

        // Recomputes the stored subtotal and discount from the loaded data so that
        // updateTotalLabel shows consistent figures before any edit.
        if(data.getFacturaId() >= 0) {
            data.calculateSubtotalAndDiscount();
        }

        updateTotalLabel();
        clienteAutoCompleteTextView = (AutoCompleteTextView) findViewById(R.id.clienteAutoCompleteTextView);
        clienteAutoCompleteTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                // isPerformingCompletion is true while a chosen suggestion is written into the
                // field, so picking a client does not start another search; every other change
                // queries the server with the full text.
                if(!clienteAutoCompleteTextView.isPerformingCompletion()) {
                    String text = clienteAutoCompleteTextView.getText().toString();
                    loadClientes(text);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        descuentoEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                // Values above 100 are replaced with 100 without being stored. setText fires this
                // watcher again with 100, and that second pass stores the clamped value. Example:
                // typing 150 leaves the text 100 and a stored discount of 100.
                BigDecimal discount = getBigDecimalFrom(descuentoEditText);
                if(discount.floatValue() > 100) {
                    discount = new BigDecimal(100);
                    descuentoEditText.setText(discount.toString());
                } else {
                    data.setPorcentajeDescuento(discount);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Totals are recomputed after every change to the discount text, including the
                // clamping pass.
                calculateTotal();
            }
        });

        clienteAutoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position is read from clienteArrayAdapter, the adapter attached by
                // the last successful search.
                Cliente item = clienteArrayAdapter.getItem(position);
                clienteSelected(item);
            }
        });
        direccionSpinner = (Spinner)findViewById(R.id.direccionSpinner);
        direccionArrayAdapter = new ArrayAdapter<Direccion>(this, R.layout.spinner_item_address, R.id.labelSpinnerTextView, new ArrayList<Direccion>(0));

        direccionArrayAdapter.setDropDownViewResource(R.layout.custom_spinner_dropdown_item);
        direccionSpinner.setAdapter(direccionArrayAdapter);
        // Stays invisible until clienteSelected fills it with the chosen client's addresses.
        direccionSpinner.setVisibility(View.INVISIBLE);

        // An invoice that already names a client loads that client, which also fills and shows the
        // address spinner.
        if(data.getClienteId() > 0) {
            loadCurrentClientData();
        }

        sucursalSpinner = (Spinner)findViewById(R.id.sucursalSpinner);
        sucursalArrayAdapter = new ArrayAdapter<Sucursal>(this, R.layout.spinner_item_location, R.id.labelSpinnerTextView, FGClient.getInstance().getUser().getSucursales());

        sucursalArrayAdapter.setDropDownViewResource(R.layout.custom_spinner_dropdown_item);
        sucursalSpinner.setAdapter(sucursalArrayAdapter);

        // Preselects the invoice's Sucursal. The loop has no break, so with duplicate ids the last
        // match wins, and an id not in the list leaves the spinner on its first entry.
        if(data.getSucursalId() > 0) {
            for (int i = 0; i < sucursalArrayAdapter.getCount(); i++) {
                Sucursal s = sucursalArrayAdapter.getItem(i);
                if(s.getSucursalId() == data.getSucursalId()) {
                    sucursalSpinner.setSelection(i);
                }
            }
        }

        regFiscalSpinner = (Spinner)findViewById(R.id.regFiscalSpinner);
        regimenArrayAdapter = new ArrayAdapter<RegimenFiscal>(this, R.layout.spinner_item_regimen, R.id.labelSpinnerTextView, FGClient.getInstance().getUser().getRegimenesFiscales());

        regimenArrayAdapter.setDropDownViewResource(R.layout.custom_spinner_dropdown_item);
        regFiscalSpinner.setAdapter(regimenArrayAdapter);

        // Same preselection for the RegimenFiscal spinner.
        if(data.getRegimenFiscalId() > 0) {
            for (int i = 0; i < regimenArrayAdapter.getCount(); i++) {
                RegimenFiscal s = regimenArrayAdapter.getItem(i);
                if(s.getRegimenFiscalId() == data.getRegimenFiscalId()) {
                    regFiscalSpinner.setSelection(i);
                }
            }
        }

        formaPagoSpinner = (Spinner)findViewById(R.id.formaPagoSpinner);
        formaArrayAdapter = new ArrayAdapter<MetodoDePago>(this, R.layout.spinner_item_paymenth_method, R.id.labelSpinnerTextView, FGClient.getInstance().getUser().getMetodosDePago());

        formaArrayAdapter.setDropDownViewResource(R.layout.custom_spinner_dropdown_item);
        formaPagoSpinner.setAdapter(formaArrayAdapter);

        // Same preselection for the payment method spinner.
        if(data.getMetodoDePagoId() > 0) {
            for (int i = 0; i < formaArrayAdapter.getCount(); i++) {
                MetodoDePago s = formaArrayAdapter.getItem(i);
                if(s.getMetodoDePagoId() == data.getMetodoDePagoId()) {
                    formaPagoSpinner.setSelection(i);
                }
            }
        }

        monedaSpinner = (Spinner)findViewById(R.id.monedaSpinner);
        monedaArrayAdapter = new ArrayAdapter<Moneda>(this, R.layout.spinner_item_currency_type, R.id.labelSpinnerTextView, FGClient.getInstance().getUser().getMonedas());

        monedaArrayAdapter.setDropDownViewResource(R.layout.custom_spinner_dropdown_item);
        monedaSpinner.setAdapter(monedaArrayAdapter);

        // The exchange-rate field is looked up again here, so the text set at this point is what
        // the currency logic below tests for emptiness.
        tipoCambioEditText = getEditText(R.id.tipoCambioEditText, data.getTipoDeCambio());
        // When the invoice already names a currency, the spinner is set without animation and made
        // unclickable. The selection listener below treats unclickable as the mark of this
        // programmatic selection: it restores clickability and keeps the stored exchange rate
        // instead of overwriting it with the currency's default.
        if (!TextUtils.isEmpty(data.getMoneda())) {
            // Busca moneda e indica si cambio se muestra o no. Tambien indica de nuevo el tipo de cambio.
            for (int i = 0; i < monedaArrayAdapter.getCount(); i++) {
                Moneda s = monedaArrayAdapter.getItem(i);
                if (s.getNombreCorto().equalsIgnoreCase(data.getMoneda())) {
                    monedaSpinner.setClickable(false);
                    monedaSpinner.setSelection(i, false);
                    // The exchange-rate row is hidden for Mexican pesos and shown for other
                    // currencies.
                    cambioContainer.setVisibility(s.isMexicanPeso() ? View.INVISIBLE : View.VISIBLE);
                    // An editable invoice whose rate field is empty gets the currency's default
                    // rate.
                    if (!data.isReadOnly() && TextUtils.isEmpty(tipoCambioEditText.getText().toString())) {
                        tipoCambioEditText.setText(s.getTipoDeCambio().toString());
                    }
                }
            }
        } else {
            // With no stored currency, the spinner's current item becomes the invoice currency, so
            // copyValuesFromForm and the total label have one.
            Moneda moneda = monedaArrayAdapter.getItem(monedaSpinner.getSelectedItemPosition());
            data.setMoneda(moneda.getNombreCorto());
        }

        // A read-only invoice in another currency shows the rate stored on the invoice.
        if(cambioContainer.getVisibility() == View.VISIBLE && data.isReadOnly()) {
            tipoCambioEditText.setText(data.getTipoDeCambio().toString());
        }
        monedaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Read-only invoices ignore selection events, so the stored currency and rate are
                // never touched.
                if(!data.isReadOnly()){
                    Moneda moneda = (Moneda) adapterView.getItemAtPosition(position);
                    if (moneda.isMexicanPeso()) {
                        // Peso invoices always carry a rate of one.
                        data.setTipoDeCambio(BigDecimal.ONE);
                        cambioContainer.setVisibility(View.INVISIBLE);
                    } else {
                        cambioContainer.setVisibility(View.VISIBLE);
                    }
                    // The first callback after the preset selection above only re-enables the
                    // spinner. Later choices reset the rate field to the chosen currency's
                    // default. Example: an invoice stored in USD opens with its saved rate, and
                    // picking EUR afterwards loads the EUR default rate.
                    if (!monedaSpinner.isClickable()) {
                        monedaSpinner.setClickable(true);
                    } else {
                        tipoCambioEditText.setText(moneda.getTipoDeCambio().toString());
                    }
                    data.setMoneda(moneda.getNombreCorto());
                    updateTotalLabel();
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        agregarButton = (Button) findViewById(R.id.agregarButton);

        dropboxContainer = (LinearLayout)findViewById(R.id.dropboxContainer);
        dropboxCheckBox = (CheckBox) findViewById(R.id.dropboxCheckBox);

        // Read-only invoices disable every input and hide the add-concept button and the Dropbox
        // option. Editable ones turn the date label into an underlined, tappable link to the date
        // picker.
        if(data.isReadOnly()) {
            cuentaEditText.setEnabled(false);
            clienteAutoCompleteTextView.setEnabled(false);
            direccionSpinner.setEnabled(false);
            formaPagoSpinner.setEnabled(false);
            monedaSpinner.setEnabled(false);
            sucursalSpinner.setEnabled(false);
            regFiscalSpinner.setEnabled(false);
            agregarButton.setEnabled(false);
            agregarButton.setVisibility(View.GONE);
            notasEditText.setEnabled(false);
            condicionPagoEditText.setEnabled(false);
            enviarEditText.setEnabled(false);
            tipoCambioEditText.setEnabled(false);
            descuentoEditText.setEnabled(false);
            motivoEditText.setEnabled(false);
            dropboxContainer.setVisibility(View.GONE);
        } else {
            fechaTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DateDialogFragment dialogFragment = new DateDialogFragment();
                    dialogFragment.setDate(data.getFecha(), true);
                    dialogFragment.show(getSupportFragmentManager(), "DateDialogFragment");
                }
            });
            fechaTextView.setPaintFlags(fechaTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

            // The Dropbox checkbox, which postSuccess reads, is only offered while a Dropbox
            // session is connected.
            if(!DropboxClient.getInstance().isConnected()) {
                dropboxContainer.setVisibility(View.GONE);
            }
        }

        conceptosListView = (ListView)findViewById(R.id.conceptosListView);

        // Draft concepts with index -1 get distinct descending indexes starting at
        // ConceptoSubFormActivity.INITIAL_ID_SEED, so that subFormSuccess can match an edited
        // concept to its row. Example: three such concepts receive the seed, seed minus 1 and seed
        // minus 2.
        if(data.isDraft()) {
            int fixInitialId = ConceptoSubFormActivity.INITIAL_ID_SEED;
            List<ConceptoFactura> conceptos = data.getConceptos();
            for (ConceptoFactura conceptoFactura : conceptos) {
                if(conceptoFactura.getIndex() == -1) {
                    conceptoFactura.setIndex(fixInitialId);
                    fixInitialId--;
                }
            }
        }
        // The adapter is built from data.getConceptos(); a null list becomes an empty one inside
        // the adapter.
        subListAdapter = new ConceptosAdapter(this, data.getConceptos());
        conceptosListView.setAdapter(subListAdapter);

        setHintVisibility();
    }

    /**
     * Read-only invoices get the read-only menu, whose Dropbox item is visible only while
     * connected; editable ones get the save menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        if(data.isReadOnly()) {
            inflater.inflate(R.menu.form_invoice_readonly, menu);
            MenuItem item = menu.findItem(R.id.dropboxMenuItem);
            item.setVisible(DropboxClient.getInstance().isConnected());
        } else {
            inflater.inflate(R.menu.form_invoice, menu);
        }
        return  true;
    }

    /**
     * Needs both a connected session and a loaded client. The invoice is registered as the pending
     * download before downloadToDropbox runs, and the loading indicator stays up until
     * finishedSavedToDropbox.
     */
    public void saveDropboxClick(MenuItem item) {
        DropboxClient client = DropboxClient.getInstance();
        if(client.isConnected() && data.getCliente() != null) {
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
     * The three save actions differ only in the draft and send flags set on data before the base
     * class's onSaveClick runs; postSuccess later reads the send flag to pick its message. This
     * one saves as final without sending.
     */
    public void onExtSaveClick(MenuItem item) {
        data.setEsBorrador(false);
        data.setEnviarAlCliente(false);
        onSaveClick(item);
    }
    /**
     * Saves as final and sets the flag to send the invoice to the client.
     */
    public void onSaveSendClick(MenuItem item) {
        data.setEnviarAlCliente(true);
        data.setEsBorrador(false);
        onSaveClick(item);
    }

    /**
     * Saves as a draft, not sent.
     */
    public void onSaveDraftClick(MenuItem item) {
        data.setEnviarAlCliente(false);
        data.setEsBorrador(true);
        onSaveClick(item);
    }

    public void onCancelClick(MenuItem item) {
        cancelInvoice();
    }

    /**
     * Opens the payments screen for this invoice; a PAYMENT_LIST_CHANGED result in
     * onActivityResult reloads it.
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
     * The cached XML is deleted first, so a failed download cannot open an older file left under
     * the same fixed name.
     */
    private void beginViewXML() {
        if(data.canSendEmail()) {
            deleteXmlIfExist();
            showLoading();
            downloadXml(false);
        }
    }

    /**
     * Same as for the XML: the old PDF is deleted before the download, so only a fresh copy can be
     * shown.
     */
    private void beginViewPdf() {
        if(data.canSendEmail()) {
            deletePdfIfExist();
            showLoading();
            downloadPdf(false);
        }
    }

    /**
     * hideLoading runs before the existence check, so a failed save ends the indicator without
     * opening anything.
     */
    private void showPdf() {
        File pdfFile = getPdfFile();
        hideLoading();

        if(pdfFile.exists()) {
            Uri path = Uri.fromFile(pdfFile);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(path, "application/pdf");

            try {
                startActivity(Intent.createChooser(intent, getString(R.string.ver_pdf)));
            }
            catch (ActivityNotFoundException e) {
                showMessage(R.string.error, R.string.no_visor_pdf_instalado, 0, false);
            }
        }
    }

    /**
     * Same flow as showPdf, for the XML file.
     */
    private void showXML() {
        File xmlFile = getXmlFile();
        hideLoading();

        if(xmlFile.exists()) {
            Uri path = Uri.fromFile(xmlFile);
            Intent intent=new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(path,"text/xml");
            try {
                startActivity(Intent.createChooser(intent, getString(R.string.ver_xml)));
            }
            catch (ActivityNotFoundException e) {
                showMessage(R.string.error, R.string.no_visor_xml_instalado, 0, false);
            }
        }
    }

    /**
     * Last step of the send chain. Both files were deleted when the chain began, so only those
     * fetched in this run are attached; if neither exists, no chooser opens.
     */
    private void sendInvoice() {
        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
        emailIntent.setType("message/rfc822") ;

        Cliente cte = data.getCliente();
        if (cte != null) {
            // The client's email becomes the recipient; without a loaded client the mail app
            // starts with no recipient.
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{cte.getEmail()});
        }
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.envio_factura_subject));

        File pdfFile = getPdfFile();
        File xmlFile = getXmlFile();

        ArrayList<Uri> uris = new ArrayList<Uri>();
        if(pdfFile.exists()) {
            uris.add(Uri.fromFile(pdfFile));
        }

        if(xmlFile.exists()) {
            uris.add(Uri.fromFile(xmlFile));
        }

        hideLoading();

        if(uris.size() > 0) {
            emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);

            try {
                startActivity(Intent.createChooser(emailIntent, InvoiceFormActivity.this.getString(R.string.enviar_email)));
            } catch (ActivityNotFoundException ex) {
                showMessage(R.string.error, R.string.no_cliente_email, 0, false);
            }
        }
    }

    private void deletePdfIfExist() {
        File pdf = getPdfFile();
        if(pdf.exists()) {
            pdf.delete();
        }
    }

    private void deleteXmlIfExist() {
        File xml = getXmlFile();
        if(xml.exists()) {
            xml.delete();
        }
    }

    /**
     * Fixed name in the external cache directory, so only one invoice's PDF exists at a time and
     * each download overwrites it.
     */
    private File getPdfFile() {
        return new File(this.getExternalCacheDir(), "Factura.pdf");
    }

    /**
     * Fixed name in the external cache directory, so only one invoice's XML exists at a time and
     * each download overwrites it.
     */
    private File getXmlFile() {
        return new File(this.getExternalCacheDir(), "Factura.xml");
    }

    /**
     * Spice cache key per invoice id, so each invoice's PDF is cached separately even though all
     * of them share one file on disk.
     */
    private String getPdfCacheKey() {
        return getCacheKey() + data.getFacturaId() + ".pdf";
    }

    private String getXmlCacheKey() {
        return getCacheKey() + data.getFacturaId() + ".xml";
    }

    /**
     * Starts the chain downloadPdf(true), then downloadXml(true), then sendInvoice; nothing
     * happens when data.canSendEmail() is false.
     */
    public void beginSendInvoice() {
        if(data.canSendEmail()) {
            deleteXmlIfExist();
            deletePdfIfExist();
            showLoading();
            // Download xml and pdf before sending the invoice
            downloadPdf(true);
        }
    }

    /**
     * Copies the stream in 1 KB chunks and always closes the output. Errors are swallowed and a
     * copy that fails partway is deleted, so callers rely on whether the file exists afterwards.
     * The input stream is not closed here.
     */
    public void saveFile(InputStream input, File file) {

        try {
            // If the file cannot be opened, the outer catch returns quietly and leaves no file for
            // callers to find.
            OutputStream output = new FileOutputStream(file);
            try {
                try {
                    byte[] buffer = new byte[1024];
                    int read;

                    // read returns -1 at the end of the stream; only the bytes actually read are
                    // written, so a short final chunk is not padded.
                    while ((read = input.read(buffer)) != -1) {
                        output.write(buffer, 0, read);
                    }

                    output.flush();
                } finally {
                    output.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                file.delete();
            }
        } catch (Exception e) {

        }
    }

    /**
     * continueDownload true means this is the first step of the send chain and the XML is fetched
     * next; false opens the PDF viewer.
     */
    protected void downloadPdf(final boolean continueDownload) {
        // The URL is the service base plus facturapdf/ and the invoice id.
        String pdfUrl = String.format("%sfacturapdf/%d", FGClient.kServiceURL, data.getFacturaId());

        // Executed with a one-week cache lifetime under getPdfCacheKey, so repeated requests
        // within a week may be served from the spice cache instead of the network.
        SpecialBinaryRequest request = new SpecialBinaryRequest(pdfUrl);
        // Cached for one week
        spiceManager.execute(request, getPdfCacheKey(), DurationInMillis.ONE_WEEK, new RequestListener<InputStream>() {
            @Override
            public void onRequestFailure(SpiceException e) {

                // A PDF failure ends both the view path and the send chain here, with an error
                // message.
                deletePdfIfExist();
                hideLoading();
                showMessage(R.string.error, R.string.no_pudo_descargar_pdf, 0, false);
            }

            @Override
            public void onRequestSuccess(InputStream inputStream) {
                saveFile(inputStream, getPdfFile());

                if(continueDownload) {
                    InvoiceFormActivity.this.downloadXml(true);
                } else {
                    InvoiceFormActivity.this.showPdf();
                }
            }
        });
    }

    public void downloadXml(final boolean sendInvoice) {
        String xmlUrl = String.format("%sfacturaxml/%d", FGClient.kServiceURL, data.getFacturaId());
        // Fetched like the PDF, under its own per-invoice cache key and with the same one-week
        // lifetime.
        SpecialBinaryRequest request = new SpecialBinaryRequest(xmlUrl);
        // Cached for one week
        spiceManager.execute(request, getXmlCacheKey(), DurationInMillis.ONE_WEEK, new RequestListener<InputStream>() {
            @Override
            public void onRequestFailure(SpiceException e) {
                // Unlike the PDF, an XML failure shows no message and the chain carries on:
                // sending proceeds with only the PDF, and viewing finds no file.
                deleteXmlIfExist();
                if(sendInvoice) {
                    InvoiceFormActivity.this.sendInvoice();
                } else {
                    InvoiceFormActivity.this.showXML();
                }
            }

            @Override
            public void onRequestSuccess(InputStream inputStream) {
                // A null stream is handled like a failed download, by removing any XML file.
                if(inputStream == null) {
                    deleteXmlIfExist();
                } else {
                    File xml = getXmlFile();
                    saveFile(inputStream, xml);
                }

                if(sendInvoice) {
                    InvoiceFormActivity.this.sendInvoice();
                } else {
                    InvoiceFormActivity.this.showXML();
                }
            }
        });
    }
    public void onViewPaymenthsClick(MenuItem item) {

    }

    /**
     * Ignores null. Sets the client on data, shows its name as the hint while clearing the typed
     * search, replaces the recipient emails with the client's email, and rebuilds the address
     * spinner from the client's addresses, so an address chosen for a previous client is dropped.
     */
    protected void clienteSelected(Cliente cliente) {
        if (cliente != null) {
            data.setCliente(cliente);
            clienteAutoCompleteTextView.setHint(data.getNombreCliente());
            clienteAutoCompleteTextView.setText("");
            enviarEditText.setText(cliente.getEmail());

            List<Direccion> dirs = data.getCliente().getDirecciones();
            direccionArrayAdapter = new ArrayAdapter<Direccion>(this, android.R.layout.simple_spinner_item, dirs);
            direccionArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            direccionSpinner.setAdapter(direccionArrayAdapter);
            direccionArrayAdapter.notifyDataSetChanged();
            direccionSpinner.setVisibility(View.VISIBLE);
            hideKeyboard();
        }
    }

    /**
     * Each call sends the same search text as rfc, nombre and email, with epp set to 10.
     * ALWAYS_EXPIRED bypasses the cache, so every change gets fresh results, which are delivered
     * to autocompleteRequestSuccess(Clientes).
     */
    protected void loadClientes(String searchText) {

        // Load clients from rest API.
        FGJsonRequest<Clientes> request = new FGJsonRequest<Clientes>(Clientes.class);
        Map<String, String> params = new HashMap<String, String>();
        params.put("epp", String.valueOf(10));
        params.put("rfc", searchText);
        params.put("nombre", searchText);
        params.put("email", searchText);
        request.setParams(params);

        spiceManager.execute(request, getCacheKey() + "todos_clientes", DurationInMillis.ALWAYS_EXPIRED, new FGFormClientesJsonRequestListener());
    }

    /**
     * Each reply replaces the adapter, so the suggestion list reflects the latest reply to arrive.
     */
    protected void autocompleteRequestSuccess(Clientes item) {
        clienteArrayAdapter = new ClientesArrayAdapter(this, android.R.layout.simple_spinner_item, item.getResultados());
        clienteArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        clienteAutoCompleteTextView.setAdapter(clienteArrayAdapter);
        clienteArrayAdapter.notifyDataSetChanged();
    }

    /**
     * Reply to the single-client fetch started in loadCurrentClientData; it also hides the loading
     * indicator shown there.
     */
    protected void autocompleteRequestSuccess(Cliente item) {
        clienteSelected(item);
        hideLoading();
    }

    /**
     * Uses the embedded client when data has one; otherwise it fetches the client by id, with the
     * loading indicator up until the reply.
     */
    protected void loadCurrentClientData() {

        if(data.getCliente() != null) {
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
     * Deserializes the concept returned by ConceptoSubFormActivity and matches it by index: a
     * match replaces that row in place, and anything else is appended as a new concept. The totals
     * are then recomputed. When deSerializeObject returns null, only the hint is refreshed.
     */
    @Override
    protected void subFormSuccess(String json) {
        ConceptoFactura savedObject = (ConceptoFactura) deSerializeObject(json, ConceptoFactura.class);
        if (savedObject != null) {
            List<ConceptoFactura> items = data.getConceptos();
            ConceptoFactura currentItem = null;
            int index = 0;
            for (int i = 0; i < items.size(); i++) {
                ConceptoFactura temp = items.get(i);
                if(temp.getIndex() == savedObject.getIndex()) {
                    currentItem = temp;
                    index = i;
                    break;
                }
            }

            if(currentItem == null) {
                items.add(savedObject);
            } else {
                items.set(index, savedObject);
            }

            subListAdapter.setItems(items);
            subListAdapter.notifyDataSetChanged();
            calculateTotal();
        }

        setHintVisibility();
    }

    /**
     * While the invoice has no concepts, the hint takes the place of the totals panel.
     */
    private void setHintVisibility() {
        if(data.getConceptos().size() > 0) {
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
     * Only renders the stored amounts, so calculateTotal must run first for them to reflect edits.
     * The total also carries the currency code.
     */
    private void updateTotalLabel() {
        subtotalTextView.setText(getString(R.string.subtotal, formatMoney(data.getCalculatedSubtotal())));
        impuestoTextView.setText(getString(R.string.impuesto, formatMoney(data.getTotalImpuestos())));
        updateDiscountLabel();
        totalTextView.setText(getString(R.string.total, formatMoney(data.getTotalFactura(), data.getMoneda())));
    }

    private void updateDiscountLabel() {
        descuentoTextView.setText(getString(R.string.descuento_calculado, formatMoney(data.getCalculatedDiscount())));
    }

    /**
     * Rebuilds all amounts from the concept list. Each concept's tax is taken on its subtotal
     * after the percentage discount, while the discount itself is taken from the plain subtotal
     * sum.
     */
    private void calculateTotal() {
        BigDecimal total = BigDecimal.ZERO;
        BigDecimal totalTax = BigDecimal.ZERO;
        // Dividing by 100 always gives a terminating result, so this exact BigDecimal division
        // cannot throw.
        BigDecimal discount = data.getPorcentajeDescuento().divide(BigDecimal.valueOf(100));
        BigDecimal incrementalDiscount = BigDecimal.ZERO;

        List<ConceptoFactura> conceptos = data.getConceptos();
        for (ConceptoFactura concepto : conceptos) {
            BigDecimal subTotal = concepto.getSubTotal();
            BigDecimal subtotalDiscount = subTotal.multiply(discount);
            BigDecimal subtotalWithDiscount = subTotal.subtract(subtotalDiscount);
            incrementalDiscount.add(subtotalDiscount);

            BigDecimal tax = BigDecimal.ZERO;
            Concepto meta = concepto.getConcepto();

            List<Impuesto> impuestos = meta.getImpuestos();
            for (Impuesto impuesto : impuestos) {
                // Each tax adds its signed rate times the discounted subtotal, so a tax with a
                // negative rate lowers the tax sum.
                tax = tax.add(impuesto.getSignedTasa().multiply(subtotalWithDiscount));
            }

            total = total.add(subTotal);
            totalTax = totalTax.add(tax);
        }

        BigDecimal descuentoTotal = total.multiply(discount);
        data.setCalculatedSubtotal(total);

        total = total.add(totalTax);

        data.setCalculatedDiscount(descuentoTotal);
        data.setTotalImpuestos(totalTax);

        // El descuento total (porcentual) se hace sobre el subtotal.
        total = total.subtract(descuentoTotal);
        // Example: subtotals 100 and 50, a 10% discount and one 0.16 tax on each. The taxes are
        // 0.16 × 90 = 14.4 and 0.16 × 45 = 7.2, the subtotal is 150 and the discount 15, so the
        // total is 150 + 21.6 − 15 = 156.6.
        data.setTotalFactura(total);
        updateTotalLabel();
    }

    /**
     * Passing null opens the concept subform empty, for a new concept.
     */
    public void agregarButtonClick(View v) {
        showSubFormWithCurrency(null, ConceptoFactura.class, ConceptoSubFormActivity.class);
    }

    /**
     * All subforms use SUBFORM_REQUEST_CODE. The invoice currency is passed along, and the data
     * extra stays empty when adding a new concept.
     */
    protected void showSubFormWithCurrency(Object data, Class dataType, Class subFormType) {
        Intent intent = new Intent(this, subFormType);
        String extra = "";

        if (data != null) {
            extra = serializeObject(data, dataType);
        }

        intent.putExtra("FormBaseActivity_DATA_EXTRA", extra);
        intent.putExtra("FORM_CURRENCY", this.data.getMoneda());
        startActivityForResult(intent, SUBFORM_REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_form_invoice);
        setTitle(R.string.title_section1);

        initializeControls();
    }

    /**
     * Row tag for the concept list: id holds the concept's index, and index holds its list
     * position, which subListItemClick uses to fetch the concept.
     */
    static class ViewHolder {
        ImageButton borrarButton;
        TextView descripcionTextView;
        TextView subtotalTextView;
        public int id;
        public int index;

        @Override
        public String toString() {
            return String.format("ViewHolder \u201a[id=%d descripcionTextView=%s subtotalTextView=%s index=%d]", id, descripcionTextView.getText().toString(), subtotalTextView.getText().toString(), index);
        }
    }

    /**
     * Renders each concept with its description and subtotal. Click listeners are attached only
     * when a row is first inflated, but they read positions from tags refreshed on every bind, so
     * recycled rows act on their current item.
     */
    private class ConceptosAdapter extends BaseAdapter {
        private List<ConceptoFactura> items;
        private Context mContext;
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

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            if (view == null) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.list_item_concept_invoice, null);
                view.setTag(holder);

                holder.borrarButton = (ImageButton)view.findViewById(R.id.borrarButton);
                holder.descripcionTextView = (TextView)view.findViewById(R.id.descripcionTextView);
                holder.subtotalTextView = (TextView)view.findViewById(R.id.subtotalTextView);

                // Read-only invoices hide the delete button and get no row listener, so their rows
                // can be neither edited nor removed.
                if(data.isReadOnly()) {
                    holder.borrarButton.setVisibility(View.GONE);
                } else {
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            InvoiceFormActivity.this.subListItemClick(view);
                        }
                    });
                    holder.borrarButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            InvoiceFormActivity.this.subListItemDeleteClick(view);
                        }
                    });
                }
            } else {
                holder = (ViewHolder) view.getTag();
            }
            ConceptoFactura item = (ConceptoFactura) getItem(i);
            holder.id = item.getIndex();
            holder.index = i;
            // The delete button's tag holds the position as text, which subListItemDeleteClick
            // parses back.
            holder.borrarButton.setTag(String.valueOf(i));
            holder.descripcionTextView.setText(item.getDescripcion());
            holder.subtotalTextView.setText(getString(R.string.subtotal, formatMoney(item.getSubTotal())));

            return view;
        }

        public ConceptosAdapter(Context c, List<ConceptoFactura> data) {
            mContext = c;
            inflater = LayoutInflater.from(mContext);
            setItems(data);
        }

        /**
         * null becomes an empty list, so getCount and getItem never see null.
         */
        public void setItems(List<ConceptoFactura> data) {
            items = data;
            if(items == null) {
                items = new ArrayList<ConceptoFactura>(0);
            }
        }

        /**
         * Positions at or beyond the end are ignored, and the list is redrawn either way.
         */
        public void removeItemAt(int position) {
            if(position < items.size()) {
                items.remove(position);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Opens the concept subform with the tapped concept; its index lets subFormSuccess replace the
     * same entry on return.
     */
    protected void subListItemClick(View view) {
        ViewHolder holder = (ViewHolder)view.getTag();
        ConceptoFactura concepto = (ConceptoFactura) subListAdapter.getItem(holder.index);
        showSubFormWithCurrency(concepto, ConceptoFactura.class, ConceptoSubFormActivity.class);
    }

    /**
     * Removes by the position stored in the button tag, then recomputes the totals and the hint.
     */
    protected void subListItemDeleteClick(View view) {
        String sPosition = view.getTag().toString();
        int position = Integer.parseInt(sPosition);
        subListAdapter.removeItemAt(position);
        calculateTotal();
        setHintVisibility();
    }

    /**
     * Routes the single-client fetch to autocompleteRequestSuccess(Cliente); failures go to the
     * base class's requestFailed.
     */
    private class FGFormClienteJsonRequestListener implements RequestListener<Cliente> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            requestFailed(spiceException);
        }

        @Override
        public void onRequestSuccess(Cliente item) {
            autocompleteRequestSuccess(item);
        }
    }

    /**
     * Routes search results to the list overload of autocompleteRequestSuccess; failures go to
     * requestFailed.
     */
    private class FGFormClientesJsonRequestListener implements RequestListener<Clientes> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            requestFailed(spiceException);
        }

        @Override
        public void onRequestSuccess(Clientes item) {
            autocompleteRequestSuccess(item);
        }
    }

    /**
     * Suggestion rows show the razon social and RFC, reusing convertView when one is given.
     */
    private class ClientesArrayAdapter extends ArrayAdapter<Cliente> {

        LayoutInflater inflater;

        public ClientesArrayAdapter(Context context, int resource, List<Cliente> objects) {
            super(context, resource, objects);
            inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if(convertView == null) {
                convertView = inflater.inflate(R.layout.list_item_client, null);
            }

            Cliente item = getItem(position);
            TextView nameTextView = (TextView)convertView.findViewById(R.id.nameTextView);
            TextView rfcTextView = (TextView)convertView.findViewById(R.id.rfcTextView);

            nameTextView.setText(item.getRazonSocial());
            rfcTextView.setText(item.getRFC());

            return convertView;
        }
    }

    /**
     * Stores the picked date and shows it through formatDate; that label text is what
     * copyValuesFromForm later parses back.
     */
    @Override
    public void onDateSet(DialogFragment dialog, Date selectedDate) {
        data.setFecha(selectedDate);
        fechaTextView.setText(formatDate(selectedDate));
    }

    /**
     * The message depends on the send flag set by the chosen save action. When the Dropbox box is
     * ticked and the session is live, the saved invoice is queued as a pending download.
     */
    @Override
    protected void postSuccess() {
        if(data.getEnviarAlCliente()) {
            showMessage(R.string.exito, R.string.factura_enviar_exitoso, 0, true);
        } else {
            showMessage(R.string.exito, R.string.factura_guardar_exitoso, 0, true);
        }

        if(dropboxCheckBox.isChecked()) {
            DropboxClient client = DropboxClient.getInstance();
            if(client.isConnected()) {
                client.setPendingDownload(data);
            }
        }
    }

    /**
     * A server reply without the client object gets the client already loaded here, so the form
     * keeps showing it; the base class then handles the reply.
     */
    @Override
    protected void requestSuccess(Factura data) {
        if(data != null) {
            if(data.getCliente() == null) {
                if(this.data.getCliente() != null) {
                    data.setCliente(this.data.getCliente());
                }
            }
        }
        super.requestSuccess(data);
    }

    /**
     * Only read-only invoices that are not yet cancelled can be cancelled; editable and already
     * cancelled ones show an error instead of the cancel form.
     */
    protected void cancelInvoice() {
        if(!data.isReadOnly()) {
            showMessage(R.string.error, R.string.no_se_puede_cancelar_factura, 0, false);
        } else if(data.isCanceled()) {
            showMessage(R.string.error, R.string.ya_cancelada, 0, false);
        } else{
            showSubForm(data, data.getClass(), CancelInvoiceFormActivity.class);
        }
    }

    /**
     * Reloads the invoice to show its new state and sets the flag so that back navigation reports
     * the change.
     */
    protected void cancelInvoiceSuccess() {
        reloadDataFromServer();
        invoiceCanceled = true;
    }

    /**
     * The Intent parameter named data shadows the invoice field in this method. Subforms share
     * SUBFORM_REQUEST_CODE, and the name extra identifies the cancel form.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == SUBFORM_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                String result = data.getStringExtra("FormBaseActivity_FORM_DATA_RESULT");
                String name = data.getStringExtra("FormBaseActivity_FORM_DATA_NAME");
                // Class.toString() yields "class " plus the full name, so the name extra is
                // compared against that form, ignoring case.
                if(CancelInvoiceFormActivity.class.toString().equalsIgnoreCase(name)) {
                    cancelInvoiceSuccess();
                } else {
                    subFormSuccess(result);
                }
            }
            if (resultCode == Activity.RESULT_CANCELED) {
                subFormCanceled();
            }

            // When the payments screen returns this code, the invoice is reloaded and the result
            // intent is updated right away.
            if(resultCode == PaymentDisplayContainerActivity.PAYMENT_LIST_CHANGED) {
                reloadDataFromServer();
                updateResultIntent();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Only a cancellation is reported here; payment changes already updated the result intent
        // when they returned.
        if(this.invoiceCanceled) {
            updateResultIntent();
        }
        super.onBackPressed();
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if(savedInstanceState != null) {
            savedInstanceState.putBoolean(InvoiceFormActivity.INVOICE_CANCELED_KEY, invoiceCanceled);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the flag saved in onSaveInstanceState, defaulting to false when it is absent.
        if(savedInstanceState != null) {
            invoiceCanceled = savedInstanceState.getBoolean(INVOICE_CANCELED_KEY, false);
        }
    }
}
