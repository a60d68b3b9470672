/*
 * Lists invoices on the shared display base, coloring each row by payment state and filtering
 * searches by client and by an optional invoice state. The state colors are resolved in
 * onCreateView before the parent builds the list, so getAdapterView can read them. The state
 * string is kept across recreation through onSaveInstanceState and restoreKey. Searches always
 * cover a fixed start date up to tomorrow.
 */
package com.pelmevio.facturagorila.fragment.display;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelmevio.facturagorila.R;
import com.pelmevio.facturagorila.activity.form.InvoiceFormActivity;
import com.pelmevio.facturagorila.data.Factura;
import com.pelmevio.facturagorila.data.Facturas;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class InvoiceFragment  extends DisplayBaseFragment<Facturas, Factura> {
    /**
     * Bundle key under which the invoice state string is saved and restored.
     */
    protected static final String INVOICE_STATE_KEY = "IS_VIEW_DRAFTS_KEY";

    /**
     * Invoice state filter sent as "estado"; null or empty sends no state filter.
     */
    private String invoiceState;
    private int paidColor;
    private int cancelColor;
    private int normalColor;
    private int draftColor;

    @Override
    protected Class getDisplayClass() {
        return Facturas.class;
    }

    @Override
    protected Class getFormClass() {
        return InvoiceFormActivity.class;
    }

    @Override
    protected String getSearchHint() {
        return getString(R.string.buscar_factura);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // These are read before super.onCreateView because the list built there calls
        // getAdapterView, which uses these colors.
        paidColor = getResources().getColor(R.color.dark_green);
        cancelColor = getResources().getColor(R.color.dark_red);
        normalColor = getResources().getColor(R.color.dark_yellow);
        draftColor = getResources().getColor(R.color.black);

        return super.onCreateView(inflater, container, savedInstanceState);
    }


    @Override
    public View getAdapterView(int position, View view, ViewGroup viewGroup, Factura item) {
        View resultView = view;
        if(resultView == null) {
            resultView = getActivity().getLayoutInflater().inflate(R.layout.list_item_invoice, null);
            resultView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View itemView) {
                    listItemClicked(itemView);
                }
            });
        }

        TextView priceTextView = (TextView)resultView.findViewById(R.id.priceTextView);
        TextView nameTextView = (TextView)resultView.findViewById(R.id.nameTextView);
        TextView invoiceNumberTextView = (TextView)resultView.findViewById(R.id.invoiceNumberTextView);
        TextView dateTextView = (TextView)resultView.findViewById(R.id.dateTextView);
        TextView statusTextView = (TextView)resultView.findViewById(R.id.statusTextView);

        priceTextView.setText(formatMoney(item.getTotalFactura(), item.getMoneda()));
        nameTextView.setText(item.getNombreCliente());
        invoiceNumberTextView.setText(getString(R.string.invoice_number_format, item.getFolio()));
        dateTextView.setText(formatDate(item.getFecha()));
        statusTextView.setText(item.getEstadoFactura());

        int color = 0;
        // Paid is checked first, so an invoice that is both paid and canceled shows the paid
        // color.
        if ( item.isPaid() ) {
            color = paidColor;
        } else if ( item.isCanceled() ) {
            color = cancelColor;
        } else if ( item.isDraft() ) {
            color = draftColor;
        } else {
            color = normalColor;
        }
        // Every branch assigns a color, so the update is skipped only when the resolved resource
        // value is 0.
        if ( color != 0 ) {
            statusTextView.setTextColor(color);
            priceTextView.setTextColor(color);
        }
        return resultView;
    }

    @Override
    protected Map<String, String> getSearchParams() {
        Map<String, String> params = new HashMap<String, String>();

        if(searchEditText != null) {
            String filterText = searchEditText.getText().toString();

            // The same text is sent as both RFC and client name, letting one box match either
            // field.
            if(!filterText.isEmpty()) {
                params.put("rfc", filterText);
                params.put("nombrecliente", filterText);
            }
        }

        if ( invoiceState != null && !invoiceState.isEmpty() ) {
            params.put("estado", invoiceState);
        }

        params.put("fechainicio", "01-01-2010");
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, 1);
        Date tomorrow = c.getTime();
        params.put("fechafinal", DateFormat.format("dd-MM-yyyy", tomorrow).toString());

        return params;
    }

    private String getInvoiceState() {
        // Turns a null state into "", so callers and the saved bundle get a string rather than
        // null.
        if ( invoiceState == null ) {
            invoiceState = "";
        }
        return invoiceState;
    }
    private void setInvoiceState(String state) {
        invoiceState = state;
        // Called only to normalize a null state to "" before the reload reads it.
        getInvoiceState();
        reloadData();
        // The options menu is rebuilt after the data reload is requested, so it reflects the new
        // state.
        getActivity().supportInvalidateOptionsMenu();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops any items added earlier, so only the invoice menu and the display
        // items remain.
        menu.clear();
        inflater.inflate(R.menu.display_invoice, menu);
        configureDisplayMenu(menu);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        if(savedInstanceState != null) {

            // The key's text says drafts, but it stores the state string. getInvoiceState writes ""
            // instead of null.
            savedInstanceState.putString(INVOICE_STATE_KEY, getInvoiceState());
        }
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void restoreKey(Bundle savedInstanceState) {
        super.restoreKey(savedInstanceState);
        // getString returns null when the key is absent, and getInvoiceState later turns that into
        // "".
        invoiceState = savedInstanceState.getString(INVOICE_STATE_KEY);
    }

    @Override
    public int getCustomTag() {
        // Fixed tag for the invoice list. It is the same value ReceiptFragment gives the first
        // configured receipt type.
        return 1;
    }
}
