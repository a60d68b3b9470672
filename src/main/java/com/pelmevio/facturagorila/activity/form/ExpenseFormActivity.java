/*
 * Edits an expense (Gasto) on a form. initializeControls fills the controls from the shared data
 * object, and copyValuesFromForm writes them back; both are hooks of FormBaseActivity. A stamped
 * CFDI XML can replace the expense from a launch extra, from a file picked through the system
 * picker, or from clipboard text, and each load reruns initializeControls so the screen matches
 * the new data. Taxes are shown by the inner ImpuestosAdapter, and rows or the add button open
 * ExpenseTaxSubFormActivity, whose JSON result returns in subFormSuccess. Two date dialogs share
 * onDateSet and are told apart by fragment tag.
 */
package com.pelmevio.facturagorila.activity.form;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelmevio.facturagorila.R;
import com.pelmevio.facturagorila.data.CuentaBancaria;
import com.pelmevio.facturagorila.data.Gasto;
import com.pelmevio.facturagorila.data.ImpuestoGasto;
import com.pelmevio.facturagorila.data.Moneda;
import com.pelmevio.facturagorila.network.FGClient;
import com.pelmevio.facturagorila.ui.DateDialogFragment;
import com.iangclifton.android.floatlabel.FloatLabel;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ExpenseFormActivity extends FormBaseActivity<Gasto> implements DateDialogFragment.DateDialogListener {
    /**
     * These are fragment tags for the two date pickers. onDateSet compares the returned dialog's
     * tag with PaidDateDialog and treats any other tag as the expense date.
     */
    private static String PaidDateDialog = "PaidDateDialog";
    private static String ExpenseDateDialog = "ExpenseDateDialog";

    /**
     * This is the intent extra key. Its string value is parsed as a Uri and loaded as CFDI XML
     * when the activity starts without saved state.
     */
    public static String XMLPATHEXTRA = "XMLPATHEXTRA";

    private FloatLabel vendedorEditText;
    private FloatLabel rfcVendedorEditText;
    private FloatLabel totalEditText;
    private FloatLabel descripcionEditText;
    private FloatLabel justificacionEditText;
    private FloatLabel referenciaEditText;
    private FloatLabel folioEditText;
    private FloatLabel direccionVendedorEditText;
    private FloatLabel uuidEditText;
    private FloatLabel tipoCambioEditText;
    private TextView fechaTextView;
    private TextView fechaPagoTextView;
    private ListView impuestosListView;
    private Spinner cuentaSpinner;
    private Spinner monedaSpinner;

    /**
     * The adapter keeps the list reference it is given, so removals through it act on the list
     * that data.getImpuestos() returned.
     */
    private ImpuestosAdapter subListAdapter;
    /**
     * The bank account choices, with an extra placeholder entry inserted at position 0.
     */
    private ArrayAdapter<CuentaBancaria> cuentaAdapter;
    private ArrayAdapter<Moneda> monedaArrayAdapter;

    /**
     * Initializes an activity with needed data if exists.
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_form_expense);
        setTitle(R.string.title_section4);

        // The XML is read only when there is no saved state, so a recreated activity keeps its
        // restored data instead of reading the file again. Failures are only logged, and the form
        // opens with the existing data.
        if(savedInstanceState == null) {
            Intent launchIntent = getIntent();
            if(launchIntent != null) {
                String path = launchIntent.getStringExtra(XMLPATHEXTRA);
                if(path != null) {
                    try {
                        Uri uri = Uri.parse(path);
                        openXML(uri);
                    }
                    catch (Exception ex) {
                        Log.e("FG", ex.getMessage());
                    }
                }
            }
        }
        // This runs after any XML load so that every control is filled from the final data.
        initializeControls();
    }

    /**
     * A null uri does nothing. A Valid result is silent, and every other result only shows a
     * message. An IOException from opening or closing the stream goes to the caller.
     */
    private void openXML(Uri uri) throws IOException {
        if(uri != null) {
            InputStream inputStream = getContentResolver().openInputStream(uri);
            // Read into a copy: loadFromXML changes fields even when the file is not a stamped CFDI.
            Gasto leido = (Gasto) deSerializeObject(serializeObject(data, Gasto.class), Gasto.class);
            Gasto.XMLCFDIParseState result = leido.loadFromXML(inputStream);
            inputStream.close();
            // The copy is used only on Valid; for every other state it is dropped and the form
            // keeps its previous values.
            switch (result) {
                case NotAnXML:
                    showMessage(R.string.error, R.string.NotAnXML, 0, false);
                    break;
                case NoSigned:
                    showMessage(R.string.error, R.string.XMLNoSigned, 0, false);
                    break;
                case Invalid:
                    showMessage(R.string.error, R.string.XMLInvalid, 0, false);
                    break;
                case Valid:
                    data = leido;
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected Class getFormClass() {
        return Gasto.class;
    }

    /**
     * Copies all the values of the form that the user has entered or changed to the Expense.
     */
    @Override
    protected void copyValuesFromForm() {
        // Text fields are copied back exactly as typed, with no trimming or checks here.
        data.setNombreProveedor(vendedorEditText.getEditText().getText().toString());
        data.setRFC(rfcVendedorEditText.getEditText().getText().toString());

        data.setTotal(getBigDecimalFrom(totalEditText));

        data.setDescripcion(descripcionEditText.getEditText().getText().toString());
        data.setJustificacion(justificacionEditText.getEditText().getText().toString());
        data.setReferencia(referenciaEditText.getEditText().getText().toString());
        data.setFolioFactura(folioEditText.getEditText().getText().toString());
        data.setDireccion(direccionVendedorEditText.getEditText().getText().toString());

        data.setFolioFiscalFactura(uuidEditText.getEditText().getText().toString());

        data.setTipoDeCambio(getBigDecimalFrom(tipoCambioEditText));

        // The currency code is taken from the spinner's current position, so it follows the user's
        // last choice even if the selection listener has not stored it yet.
        Moneda moneda = monedaArrayAdapter.getItem(monedaSpinner.getSelectedItemPosition());
        data.setMoneda(moneda.getNombreCorto());

        // A position of -1 (nothing selected) leaves the stored account untouched. An account
        // whose id is zero or less is stored as null.
        int i = cuentaSpinner.getSelectedItemPosition();
        if(i >= 0) {
            CuentaBancaria cuentaBancaria = cuentaAdapter.getItem(i);
            if (cuentaBancaria.getCuentaBancariaId() > 0)
                data.setCuentaBancariaId(new Integer(cuentaBancaria.getCuentaBancariaId()));
            else
                data.setCuentaBancariaId(null);
        }
        // Both dates are read back from the labels as day/month/year with a four-digit year. Text
        // that does not parse, such as the sin_definir label shown for a missing payment date, is
        // ignored, and the stored date stays as it was.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        try {
            data.setFechaPago(sdf.parse(fechaPagoTextView.getText().toString()));
        }
        catch (ParseException pe) {

        }
        try{
            data.setFechaGasto(sdf.parse(fechaTextView.getText().toString()));
        }
        catch(ParseException pe) {

        }
    }

    /**
     * Replaces the edited item in the sublist with its new version, or adds it if it is new.
     * @param json - a serialized json of the edited expense tax
     */
    @Override
    protected void subFormSuccess(String json) {
        ImpuestoGasto newSubItem = (ImpuestoGasto) deSerializeObject(json, ImpuestoGasto.class);

        if(newSubItem != null) {
            List<ImpuestoGasto> impuestos = data.getImpuestos();
            // Items are matched by their own getIndex value, not by list position. When no item
            // carries that value, the result is appended as a new tax.
            int idx = newSubItem.getIndex();
            ImpuestoGasto oldSubItem = (ImpuestoGasto) subListAdapter.getItemById(idx);

            if (oldSubItem != null) {
                // if found, replace the old item
                int oldIndex = impuestos.indexOf(oldSubItem);

                impuestos.set(oldIndex, newSubItem);
            } else {
                impuestos.add(newSubItem);
            }

            // Rebinding the list and notifying the adapter redraws the rows with the change.
            subListAdapter.setItems(impuestos);
            subListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void initializeControls() {
        // Every control is looked up and refilled on each call, so this method can run again after
        // a paste or file load to reset the whole form from data.
        vendedorEditText = getFloatEditText(R.id.vendedorEditText, data.getNombreProveedor());
        rfcVendedorEditText = getFloatEditText(R.id.rfcVendedorEditText, data.getRFC());
        totalEditText = getFloatEditText(R.id.totalEditText, data.getTotal() != null ? data.getTotal().toString() : "");
        descripcionEditText = getFloatEditText(R.id.descripcionEditText, data.getDescripcion());
        justificacionEditText = getFloatEditText(R.id.justificacionEditText, data.getJustificacion());
        referenciaEditText = getFloatEditText(R.id.referenciaEditText, data.getReferencia());
        folioEditText = getFloatEditText(R.id.folioEditText, data.getFolioFactura());
        direccionVendedorEditText = getFloatEditText(R.id.direccionVendedorEditText, data.getDireccion());
        uuidEditText = getFloatEditText(R.id.uuidEditText, data.getFolioFiscalFactura());
        // These three fields wrap over several lines instead of staying single-line.
        descripcionEditText.getEditText().setSingleLine(false);
        justificacionEditText.getEditText().setSingleLine(false);
        referenciaEditText.getEditText().setSingleLine(false);

        // This first binding uses empty text. The field is bound again below with the stored
        // exchange rate once the currency spinner is set up.
        tipoCambioEditText = getFloatEditText(R.id.tipoCambioEditText, "");

        fechaTextView = (TextView) findViewById(R.id.fechaTextView);
        fechaPagoTextView = (TextView) findViewById(R.id.fechaPagoTextView);

        fechaTextView.setText(formatDate(data.getFechaGasto()));
        // Opens a date picker preset to the current expense date. The chosen date comes back
        // through onDateSet under the ExpenseDateDialog tag.
        fechaTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DateDialogFragment newFragment = new DateDialogFragment();

                newFragment.setDate(data.getFechaGasto(), false);

                newFragment.show(getSupportFragmentManager(), ExpenseDateDialog);
            }
        });
        String sFechaPago = formatDate(data.getFechaPago());
        // When the formatted payment date is empty, the label shows the sin_definir string
        // instead. copyValuesFromForm cannot parse that string and leaves the date alone.
        if(TextUtils.isEmpty(sFechaPago)) {
            sFechaPago = getString(R.string.sin_definir);
        }
        fechaPagoTextView.setText(sFechaPago);
        fechaPagoTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DateDialogFragment newFragment = new DateDialogFragment();

                newFragment.setDate(data.getFechaPago(), false);

                newFragment.show(getSupportFragmentManager(), PaidDateDialog);
            }
        });
        cuentaSpinner = (Spinner) findViewById(R.id.cuentaSpinner);

        // The accounts are copied into a new ArrayList, so inserting the placeholder at position 0
        // does not add it to the user's own list.
        List<CuentaBancaria> items = new ArrayList<>(FGClient.getInstance().getUser().getCuentasBancarias());
        CuentaBancaria sinDefinir = new CuentaBancaria();
        sinDefinir.setCuenta(getString(R.string.sin_definir));
        items.add(0, sinDefinir);

        cuentaAdapter = new ArrayAdapter<CuentaBancaria>(this, R.layout.spinner_item_optional_bank_account, R.id.labelSpinnerTextView, items);
        cuentaAdapter.setDropDownViewResource(R.layout.custom_spinner_dropdown_item);
        cuentaSpinner.setAdapter(cuentaAdapter);

        // Preselects the row whose id equals the stored positive id. With no match, the spinner
        // stays on its default first row, the placeholder. If several rows matched, the last one
        // would win.
        if(data.getCuentaBancariaId() != null) {
            int cuentaId = data.getCuentaBancariaId();
            if(cuentaId > 0) {
                for(int i = 0; i < cuentaAdapter.getCount(); i++) {
                    CuentaBancaria bancaria = cuentaAdapter.getItem(i);
                    if(bancaria.getCuentaBancariaId() == cuentaId) {
                        cuentaSpinner.setSelection(i);
                    }
                }
            }
        }
        // setting up the spinner with the available currencies
        monedaSpinner = (Spinner) findViewById(R.id.monedaSpinner);

        // The currency list comes straight from the user object and has no placeholder row.
        monedaArrayAdapter= new ArrayAdapter<Moneda>(this, R.layout.spinner_item_currency_type, R.id.labelSpinnerTextView, FGClient.getInstance().getUser().getMonedas());
        monedaArrayAdapter.setDropDownViewResource(R.layout.custom_spinner_dropdown_item);
        monedaSpinner.setAdapter(monedaArrayAdapter);

        tipoCambioEditText = getFloatEditText(R.id.tipoCambioEditText, data.getTipoDeCambio());

        // With a stored currency, the matching row is selected without animation and the spinner
        // is disabled. The listener's first callback then sees it disabled, only re-enables it,
        // and so keeps the stored exchange rate in the text field instead of the currency's
        // default rate.
        if(!TextUtils.isEmpty(data.getMoneda())) {
            for(int i = 0; i < monedaArrayAdapter.getCount(); i++) {
                Moneda moneda = monedaArrayAdapter.getItem(i);

                if(moneda.getNombreCorto().equalsIgnoreCase(data.getMoneda())) {
                    monedaSpinner.setEnabled(false);
                    monedaSpinner.setSelection(i, false);
                    tipoCambioEditText.getEditText().setText(data.getTipoDeCambio().toString());
                }
            }
        }
        else {
            // With no stored currency, the spinner's current row (the first one on a fresh
            // adapter) becomes the expense's currency, and its exchange rate is copied into data.
            Moneda moneda = monedaArrayAdapter.getItem(monedaSpinner.getSelectedItemPosition());

            data.setMoneda(moneda.getNombreCorto());
            data.setTipoDeCambio(moneda.getTipoDeCambio());

            tipoCambioEditText.getEditText().setText(data.getTipoDeCambio().toString());
        }
        tipoCambioEditText.getEditText().setText(data.getTipoDeCambio().toString());

        // initializeControls can run several times against the same spinner view, so the listener
        // is attached only when none is set yet.
        if(monedaSpinner.getOnItemSelectedListener() == null) {
            monedaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    Moneda moneda = (Moneda) adapterView.getItemAtPosition(i);

                    // Choosing the Mexican peso sets the stored rate to exactly 1.
                    // copyValuesFromForm later overwrites the stored rate with whatever the text
                    // field holds.
                    if(moneda.isMexicanPeso()) {
                        data.setTipoDeCambio(BigDecimal.ONE);
                    }

                    // this code is to disable on the first load and enabling only for the next time
                    if(!monedaSpinner.isEnabled())
                        monedaSpinner.setEnabled(true);
                    else
                        tipoCambioEditText.getEditText().setText(moneda.getTipoDeCambio().toString());

                    // The currency code is stored on every selection, including the first callback
                    // that only re-enables the spinner.
                    data.setMoneda(moneda.getNombreCorto());
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
        }

        impuestosListView = (ListView) findViewById(R.id.impuestosListView);

        // The adapter is built empty and then bound to the expense's tax list. setItems turns a
        // null list into an empty one.
        subListAdapter = new ImpuestosAdapter(this, null);
        subListAdapter.setItems(data.getImpuestos());
        impuestosListView.setAdapter(subListAdapter);
    }

    public void agregarButtonClick(View view) {
        // Opens the tax sub-form with no existing item to edit.
        showSubForm(null, ImpuestoGasto.class, ExpenseTaxSubFormActivity.class);
    }

    /**
     * Clipboard text is used only when the primary clip is declared text/plain. Otherwise content
     * stays null and is still passed to loadFromXML.
     */
    public void pegarButtonClick(View view) {
        String content = null;

        ClipboardManager clipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
        if(clipboard.hasPrimaryClip()) {
            ClipData clip = clipboard.getPrimaryClip();
            if(clip.getDescription().hasMimeType("text/plain")) {
                CharSequence charSequence = clip.getItemAt(0).getText();
                if(charSequence != null) {
                    content = charSequence.toString();
                }
            }
        }

        // The text is parsed into a fresh Gasto, so a valid paste replaces the whole expense,
        // including anything typed into the form but not yet copied back. initializeControls then
        // redraws every control from it.
        Gasto tempData = new Gasto();

        Gasto.XMLCFDIParseState result = tempData.loadFromXML(content);
        switch(result) {
            case NotAnXML:
                showMessage(R.string.error, R.string.pegar_NotAnXML, 0, false);
                break;
            case NoSigned:
                showMessage(R.string.error, R.string.pegar_XMLNoSigned, 0, false);
                break;
            case Valid:
                showMessage(R.string.exito, R.string.pegar_XMLValid, 0, false);
                data = tempData;
                initializeControls();
                break;
            case Invalid:
                showMessage(R.string.error, R.string.pegar_XMLInvalid, 0, false);
                break;
        }
    }

    /**
     * Caches the views of one tax row. id holds the tax's getIndex value, and index holds its
     * adapter position, which subListItemClick uses.
     */
    static class ViewHolder {
        public int id;
        TextView nombreTextView;
        TextView cantidadTextView;
        ImageButton borrarButton;

        public int index;

        @Override
        public String toString() {
            return String.format("ViewHolder ‚[id=%d descripcionTextView=%s subtotalTextView=%s index=%d]", id
                    , nombreTextView.getText().toString()
                    , cantidadTextView.getText().toString()
                    , index);
        }
    }

    protected void subListItemClick(View v) {
        // The row's tag is the ViewHolder set in getView. Its index is refreshed on every bind, so
        // it points at the row's current position.
        ViewHolder holder = (ViewHolder) v.getTag();

        ImpuestoGasto item = (ImpuestoGasto) subListAdapter.getItem(holder.index);

        showSubForm(item, ImpuestoGasto.class, ExpenseTaxSubFormActivity.class);
    }

    protected void subListItemDeleteClick(View view) {
        // The delete button's tag is the row position as text, set in getView. removeItemAt skips
        // positions past the end but still refreshes the list.
        String temp = view.getTag().toString();
        int position = Integer.parseInt(temp);

        subListAdapter.removeItemAt(position);
    }

    @Override
    public void onDateSet(DialogFragment dialog, Date date) {
        if(PaidDateDialog.equalsIgnoreCase(dialog.getTag())) {
            data.setFechaPago(date);
            fechaPagoTextView.setText(formatDate(date));
        }
        else {
            data.setFechaGasto(date);

            fechaTextView.setText(formatDate(date));
        }
    }

    public void openFileClick(View view) {
        performFileSearch();
    }

    /**
     * onActivityResult checks this request code to recognise the file picker's reply.
     */
    private static int READ_REQUEST_CODE = 3902;

    public void performFileSearch() {

        // ACTION_GET_CONTENT with CATEGORY_OPENABLE asks for content that can be opened as a
        // stream, limited to the text/xml type, which openXML then reads.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("text/xml");

        startActivityForResult(intent, READ_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Inside this method, data is the result Intent, which shadows the form's data field.
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == READ_REQUEST_CODE && resultCode == RESULT_OK) {
            if (data != null) {
                // Get the URI that points to the selected file
                Uri uri = data.getData();
                try {
                    // Any exception from reading the file shows one generic message. A non-Valid
                    // parse state has already shown its own message inside openXML and still leads
                    // to initializeControls with the unchanged data.
                    openXML(uri);
                    initializeControls();

                } catch (Exception e) {
                    showMessage(R.string.error, R.string.no_pudo_abrir_archivo, 0, false);
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // Adds a menu action that starts the same file picker as openFileClick. It is shown as an
        // icon when there is room.
        MenuItem item = menu.add(R.string.cargar_cfdi);
        item.setIcon(R.drawable.ic_insert_drive_file_white_36dp)
                .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        performFileSearch();
                        return true;
                    }
                }).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

        return true;
    }

    private class ImpuestosAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private Context mContext;
        private List<ImpuestoGasto> items;

        public ImpuestosAdapter(Context context, List<ImpuestoGasto> data) {
            mContext = context;
            inflater = LayoutInflater.from(mContext);

            setItems(data);
        }

        public void setItems(List<ImpuestoGasto> data) {
            items = data;

            if(items == null) {
                items = new ArrayList<>(0);
            }
        }

        public void removeItemAt(int position) {
            if(position < items.size()) {
                items.remove(position);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        /**
         * Searches the list in order by getIndex and returns the first match, or null when no tax
         * has that value.
         */
        public Object getItemById(int id) {
            ImpuestoGasto item = null;

            for(ImpuestoGasto impuestoGasto : items) {
                if(impuestoGasto.getIndex() == id) {
                    item = impuestoGasto;
                    break;
                }
            }

            return item;
        }

        @Override
        public long getItemId(int i) {
            // The row's position also serves as its id.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder = null;

            // Rows are inflated once and then recycled. On reuse, the holder comes back from the
            // view's tag, and the click listeners set at inflation stay attached because they read
            // the tags at click time.
            if(view == null) {
                holder = new ViewHolder();

                view = inflater.inflate(R.layout.list_item_expense_tax, null);
                // save the holder so we can find the item later
                view.setTag(holder);

                holder.borrarButton = (ImageButton) view.findViewById(R.id.borrarButton);
                holder.nombreTextView = (TextView) view.findViewById(R.id.nombreTextView);
                holder.cantidadTextView = (TextView) view.findViewById(R.id.cantidadTextView);

                view.setOnClickListener(new View.OnClickListener() {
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
            else {
                holder = (ViewHolder) view.getTag();
            }
            ImpuestoGasto item = (ImpuestoGasto) getItem(i);

            // These are refreshed on each bind because a recycled view may now show a different
            // tax.
            holder.id = item.getIndex();
            holder.index = i;

            // The position is stored as text because subListItemDeleteClick parses the tag back
            // with Integer.parseInt.
            holder.borrarButton.setTag(String.valueOf(i));
            holder.nombreTextView.setText(item.getNombreImpuesto());
            holder.cantidadTextView.setText(formatMoney(item.getCantidad()));

            return view;
        }
    }
}
