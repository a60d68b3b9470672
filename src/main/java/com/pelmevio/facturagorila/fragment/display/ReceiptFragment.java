/*
 * Lists receipts of one type, which getReceiptType supplies. The base class returns Factura and
 * each subclass returns its own type. The type selects the saved search filter, the cache object
 * and cache key, the form's receipt type, the list tag and the TipoDocumento search parameter.
 * Searches use the filter stored in FGClient for that type when one exists, and otherwise a fixed
 * start date up to tomorrow. A submenu item opens a filter dialog for the same type, and the state
 * colors are resolved before the parent builds the list.
 */
package com.pelmevio.facturagorila.fragment.display;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelmevio.facturagorila.R;
import com.pelmevio.facturagorila.activity.form.ReceiptFormActivity;
import com.pelmevio.facturagorila.data.BaseDataObject;
import com.pelmevio.facturagorila.data.Comprobante;
import com.pelmevio.facturagorila.data.Comprobantes;
import com.pelmevio.facturagorila.network.FGClient;
import com.pelmevio.facturagorila.network.UserConfiguration;
import com.pelmevio.facturagorila.ui.ReceiptFilterDialogFragment;
import com.pelmevio.facturagorila.ui.SearchReceipt;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ReceiptFragment extends DisplayBaseFragment<Comprobantes, Comprobante> {
    /**
     * Bundle key for saving and restoring the receipt state string.
     */
    protected static final String INVOICE_STATE_KEY = "IS_VIEW_DRAFTS_KEY";

    private String invoiceState;
    private int paidColor;
    private int cancelColor;
    private int normalColor;
    private int draftColor;

    @Override
    protected Class getDisplayClass() {
        return Comprobantes.class;
    }

    @Override
    protected Class getFormClass() {
        return ReceiptFormActivity.class;
    }

    @Override
    protected String getSearchHint() {
        return getString(R.string.buscar_factura);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Resolved before super.onCreateView, because the list built there calls getAdapterView,
        // which reads these colors.
        paidColor = getResources().getColor(R.color.dark_green);
        cancelColor = getResources().getColor(R.color.dark_red);
        normalColor = getResources().getColor(R.color.dark_yellow);
        draftColor = getResources().getColor(R.color.black);

        return super.onCreateView(inflater, container, savedInstanceState);
    }


    @Override
    public View getAdapterView(int position, View view, ViewGroup viewGroup, Comprobante item) {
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

        priceTextView.setText(formatMoney(item.getTotalComprobante(), item.getMoneda()));
        nameTextView.setText(item.getNombreCliente());
        invoiceNumberTextView.setText(getString(R.string.invoice_number_format, item.getFolio()));
        dateTextView.setText(formatDate(item.getFecha()));
        statusTextView.setText(item.getEstadoComprobante());

        int color = 0;
        // Paid is checked before canceled and draft, so only the first matching state sets the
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
            if(!filterText.isEmpty()) {
                params.put("rfc", filterText);
                params.put("nombrecliente", filterText);
            }
        }

        SearchReceipt filter = FGClient.getInstance().getFilterByReceiptType(getReceiptType());

        if(filter != null) {
            // Status "Todas", matched in any case, means no state filter, so no "estado" is sent
            // for it or for an empty status.
            if (filter.getStatus() != null && !filter.getStatus().isEmpty() && !filter.getStatus().equalsIgnoreCase("Todas")) {
                params.put("estado", filter.getStatus());
            }

            params.put("fechainicio", filter.getRange().getStartDate());
            params.put("fechafinal", filter.getRange().getEndDate());

            // Only positive branch ids are sent, so 0 or a negative id searches all branches.
            if(filter.getSucursalId() > 0) {
                params.put("sucursalid", String.valueOf(filter.getSucursalId()));
            }

        } else {
            // Without a saved filter for this type, the range ends tomorrow so that today's
            // receipts are included.
            params.put("fechainicio", "01-01-2010");
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DAY_OF_YEAR, 1);
            Date tomorrow = c.getTime();
            params.put("fechafinal", DateFormat.format("dd-MM-yyyy", tomorrow).toString());
        }



        // Always sent, so the server returns only this fragment's receipt type, whichever branch
        // built the dates.
        params.put("TipoDocumento", getReceiptType().toString());

        return params;
    }

    private String getInvoiceState() {
        if ( invoiceState == null ) {
            invoiceState = "";
        }
        return invoiceState;
    }
    private void setInvoiceState(String state) {
        // getInvoiceState then turns a null state into "" before the data is reloaded.
        invoiceState = state;
        getInvoiceState();
        reloadData();
        getActivity().supportInvalidateOptionsMenu();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is cleared before the invoice menu is inflated, so items added earlier do not
        // stack up.
        menu.clear();
        inflater.inflate(R.menu.display_invoice, menu);
        configureDisplayMenu(menu);

        // submenuMenuItem must exist in display_invoice, because findItem would otherwise return
        // null here.
        MenuItem menuItem = menu.findItem(R.id.submenuMenuItem);
        menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                showReceiptFilterDialog();
                return true;
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        if(savedInstanceState != null) {

            savedInstanceState.putString(INVOICE_STATE_KEY, getInvoiceState());
        }
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void restoreKey(Bundle savedInstanceState) {
        super.restoreKey(savedInstanceState);
        // Unlike the parent call above, reading the state is skipped when there is no bundle.
        if (savedInstanceState != null) {
            invoiceState = savedInstanceState.getString(INVOICE_STATE_KEY);
        }
    }

    @Override
    public int getCustomTag() {
        ReceiptType type = getReceiptType();
        // The tag is the type's position in the configured list plus one, so the first type gives
        // 1 and the third gives 3. A type missing from the list keeps -1.
        int idx = UserConfiguration.getInstance().getReceiptsTypes().indexOf(type);
        if ( idx >= 0 ) {
            idx++;
        }
        return idx;
    }

    // Se llama desde el super() por lo que debe de regresar alguna clase, la subclase hace el override
    // para que regrese un valor correcto
    protected ReceiptType getReceiptType() {
        return ReceiptType.Factura;
    }

    @Override
    protected void configureFormIntent(Intent intent) {
        // The form receives the type's value, not its string form, under RECEIPT_TYPE_KEY.
        intent.putExtra(ReceiptFormActivity.RECEIPT_TYPE_KEY, getReceiptType().getValue());
    }

    @Override
    protected BaseDataObject findCacheObject() {
        // Each receipt type has its own cached object in FGClient.
        return FGClient.getInstance().getCacheObject(getReceiptType());
    }

    @Override
    protected String getCacheKey() {
        // The type's string form is appended so each receipt type reads and writes its own cache
        // entry.
        return super.getCacheKey() + getReceiptType().toString();
    }

    @Override
    protected void requestSuccess(Comprobantes data) {
        // Si ya tiene data y lo regresado es el mismo set,
        // no hacer nada ya que el array se fue copiado del cache
        if ( this.data != null && data != null && this.data.getResultados() == data.getResultados()) {
        } else {
            super.requestSuccess(data);
        }
    }

    private void showReceiptFilterDialog() {
        ReceiptFilterDialogFragment filterFragment = new ReceiptFilterDialogFragment();
        // The dialog is told which type it filters, and getSearchParams later reads the filter
        // saved for that type.
        filterFragment.setReceiptType(getReceiptType());
        filterFragment.show(getActivity().getSupportFragmentManager(), "ReceiptFilterDialogFragment");
    }
}
