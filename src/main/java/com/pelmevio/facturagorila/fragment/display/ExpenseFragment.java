/*
 * Shows the user's expenses as a list on the shared display base, with the row count, search and
 * form handled by the parent. Each row shows the expense date, whether and when it was paid, the
 * supplier and the total. The payment state picks one color for both the paid label and the
 * amount. Searches send the typed folio plus a date window that ends tomorrow.
 */
package com.pelmevio.facturagorila.fragment.display;

import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelmevio.facturagorila.R;
import com.pelmevio.facturagorila.activity.form.ExpenseFormActivity;
import com.pelmevio.facturagorila.data.Gasto;
import com.pelmevio.facturagorila.data.Gastos;
import com.pelmevio.facturagorila.network.UserConfiguration;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ExpenseFragment extends DisplayBaseFragment<Gastos, Gasto> {

    @Override
    protected Class getDisplayClass() {
        return Gastos.class;
    }

    @Override
    protected Class getFormClass() {
        return ExpenseFormActivity.class;
    }

    @Override
    public int getCustomTag() {
        // The tag follows the number of configured receipt types, so it stays above every tag
        // ReceiptFragment can return. For example, with 5 receipt types the tag is 8, while
        // receipt fragments return 1 to 5.
        return UserConfiguration.getInstance().getReceiptsTypes().size() + 3;
    }

    @Override
    public View getAdapterView(int position, View view, ViewGroup viewGroup, Gasto item) {
        View resultView = view;
        // A recycled row already has its click listener, so the listener is attached only when a
        // new row is inflated.
        if(resultView == null) {
            resultView = getActivity().getLayoutInflater().inflate(R.layout.list_item_expense, null);
            resultView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View itemView) {
                    listItemClicked(itemView);
                }
            });
        }
        TextView dateTextView = (TextView)resultView.findViewById(R.id.dateTextView);
        TextView paidDateTextView = (TextView)resultView.findViewById(R.id.paidDateTextView);
        TextView nameTextView = (TextView)resultView.findViewById(R.id.nameTextView);
        TextView amountTextView = (TextView)resultView.findViewById(R.id.amountTextView);

        dateTextView.setText(formatDate(item.getFechaGasto()));
        Date paidDate = item.getFechaPago();
        int paidColor = 0;
        // A missing payment date means unpaid. Both branches set the color, so a recycled row
        // never keeps the previous item's green.
        if ( paidDate != null ) {
            paidDateTextView.setText(getString(R.string.gasto_pagado, formatDate(paidDate)));
            paidColor = getResources().getColor(R.color.green);
        } else {
            paidDateTextView.setText(R.string.gasto_sin_pagar);
            paidColor = getResources().getColor(R.color.dark_blue);
        }

        nameTextView.setText(item.getNombreProveedor());
        amountTextView.setText(formatMoney(item.getTotal(), item.getMoneda()));

        paidDateTextView.setTextColor(paidColor);
        amountTextView.setTextColor(paidColor);

        return resultView;
    }

    @Override
    protected String getSearchHint() {
        return getString(R.string.buscar_gasto);
    }

    @Override
    protected Map<String, String> getSearchParams() {
        Map<String, String> params = new HashMap<String, String>();

        // The search box may not exist yet when a search runs, so the folio filter is then left
        // out.
        if(searchEditText != null) {
            String filterText = searchEditText.getText().toString();

            if(!filterText.isEmpty()) {
                params.put("folio", filterText);
            }
        }

        params.put("fechainicio", "01-01-2010");

        // Calendar.add rolls over month and year, so on the last day of a year the end date is the
        // first of the next year. The end is one day ahead so that today's expenses fall inside
        // the range.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, 1);
        Date tomorrow = c.getTime();
        params.put("fechafinal", DateFormat.format("dd-MM-yyyy", tomorrow).toString());


        return params;
    }
}
