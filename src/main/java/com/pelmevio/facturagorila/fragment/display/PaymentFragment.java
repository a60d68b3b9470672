/*
 * Lists the payments of one receipt taken from the hosting PaymentDisplayContainerActivity. The
 * search asks only for that receipt's id. After each load the payments are linked back to the
 * receipt, stored on it, and the activity's totals are refreshed. The add item opens a new payment
 * form only while the receipt still has an amount due.
 */
package com.pelmevio.facturagorila.fragment.display;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelmevio.facturagorila.R;
import com.pelmevio.facturagorila.activity.display.PaymentDisplayContainerActivity;
import com.pelmevio.facturagorila.activity.form.PaymentFormActivity;
import com.pelmevio.facturagorila.data.Comprobante;
import com.pelmevio.facturagorila.data.PagoComprobante;
import com.pelmevio.facturagorila.data.PagosComprobante;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public class PaymentFragment extends DisplayBaseFragment<PagosComprobante, PagoComprobante> {

    /**
     * Public key name for passing a receipt id between screens.
     */
    public static String PaymentFragmentFacturaIdKey = "PaymentFragmentFacturaIdKey";

    @Override
    protected Class getDisplayClass() {
        return PagosComprobante.class;
    }

    @Override
    protected Class getFormClass() {
        return PaymentFormActivity.class;
    }

    @Override
    public View getAdapterView(int position, View view, ViewGroup viewGroup, PagoComprobante item) {
        View resultView = view;
        if(resultView == null) {
            resultView = getActivity().getLayoutInflater().inflate(R.layout.list_item_payment, null);
            resultView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View itemView) {
                    listItemClicked(itemView);
                }
            });
        }
        TextView cantidadTextView = (TextView)resultView.findViewById(R.id.cantidadTextView);
        TextView cuentaTextView = (TextView)resultView.findViewById(R.id.cuentaTextView);
        TextView fechaTextView = (TextView)resultView.findViewById(R.id.fechaTextView);

        // Unlike the other lists, this amount is formatted without a currency argument.
        cantidadTextView.setText(formatMoney(item.getCantidad()));
        cuentaTextView.setText(getString(R.string.cuenta_dot_numero, item.getDescripcionCuentaBancaria()));
        fechaTextView.setText(formatDate(item.getFecha()));

        return resultView;
    }

    @Override
    protected Map<String, String> getSearchParams() {
        Map<String, String> params = new HashMap<String, String>();
        // Without a receipt the id stays 0 and is still sent, so the request always has a receipt
        // id.
        int facturaId = 0;
        Comprobante fac = getComprobante();
        if ( fac != null ) {
            facturaId = fac.getComprobanteId();
        }
        params.put("comprobanteid", String.valueOf(facturaId) );
        return params;
    }
    private Comprobante getComprobante() {
        // The cast requires this fragment to be hosted in PaymentDisplayContainerActivity; any
        // other host throws ClassCastException.
        PaymentDisplayContainerActivity act = (PaymentDisplayContainerActivity)getActivity();
        return act != null ? act.getComprobante() : null;
    }

    @Override
    protected void requestSuccess(PagosComprobante data) {
        // The parent handles the result first, then each payment gets the receipt it belongs to.
        // The receipt stores the new payments before the activity recomputes its total labels from
        // them.
        super.requestSuccess(data);
        PaymentDisplayContainerActivity act = (PaymentDisplayContainerActivity)getActivity();
        if ( data != null && act != null ) {
            Comprobante fac = act.getComprobante();
            for(PagoComprobante pago : data.getResultados() ) {
                pago.setComprobante(fac);
            }
            fac.setPagosData(data);
            act.updateTotalLabels();
        }
    }

    @Override
    protected String getSearchHint() {
        return "";
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.display_payment, menu);
        configureDisplayMenu(menu);
    }
    public boolean isInvoicePaid() {
        boolean ret = false;
        Comprobante factura = getComprobante();
        if ( factura != null ) {
            // compareTo ignores scale, so an outstanding balance of 0.00 counts as paid, whereas
            // BigDecimal.equals with ZERO would be false.
            ret = factura.isPaid() || BigDecimal.ZERO.compareTo(factura.getTotalPorPagar()) == 0;
        }
        return ret;
    }
    @Override
    protected void showForm() {
        Comprobante factura = getComprobante();
        if ( factura != null ) {
            // Blocks a new payment on a settled receipt and shows an error instead of the form.
            if ( isInvoicePaid() ) {
                showMessage(R.string.error, getString(R.string.factura_ya_esta_pagada), 0, false);
            } else {
                PagoComprobante data = new PagoComprobante();
                data.setComprobante(factura);
                showForm(data);
            }
        }
    }

    @Override
    protected void showForm(PagoComprobante data) {
        Comprobante factura = getComprobante();
        if ( factura != null ) {
            // The receipt is attached again so forms opened from existing rows are also linked to
            // it. Nothing opens when there is no receipt.
            data.setComprobante(factura);
            super.showForm(data);
        }
    }
    @Override
    protected void configureDisplayMenu(Menu menu) {
        // Botón para crear
        MenuItem item = menu.findItem(R.id.addMenuItem);
        // The add item goes through showForm() so the already-paid check runs before any form
        // opens.
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                showForm();
                return true;
            }
        });

        item = menu.findItem(R.id.reloadMenuItem);
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                reloadData();
                return true;
            }
        });
    }
}
