/*
 * Form for one payment on an invoice. It shows invoice number, date, total and outstanding balance
 * as text, and edits amount, date, notes, payment method and bank account. The two spinners list
 * the current user's methods and accounts from FGClient and preselect the ids stored in data. A
 * payment passed in with a positive id becomes a DELETE operation; otherwise it is an INSERT.
 * Read-only payments have their inputs disabled and get a menu whose action deletes the payment.
 */
package com.pelmevio.facturagorila.activity.form;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelmevio.facturagorila.R;
import com.pelmevio.facturagorila.data.CuentaBancaria;
import com.pelmevio.facturagorila.data.MetodoDePago;
import com.pelmevio.facturagorila.data.PagoComprobante;
import com.pelmevio.facturagorila.network.FGClient;
import com.pelmevio.facturagorila.ui.DateDialogFragment;
import com.iangclifton.android.floatlabel.FloatLabel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Implements DateDialogListener so the date picker can report the chosen date through onDateSet.
 */
public class PaymentFormActivity extends FormBaseActivity<PagoComprobante>
        implements DateDialogFragment.DateDialogListener {

    private TextView invoiceTextView;
    private TextView dateTextView;
    private TextView totalTextView;
    private TextView totalPaidTextView;
    private TextView fechaTextView;
    private FloatLabel paymentEditText;
    private FloatLabel notasEditText;
    private Spinner paymentMethodSpinner;
    private ArrayAdapter<MetodoDePago> paymentMethodAdapter;

    private Spinner bankAccountSpinner;
    private ArrayAdapter<CuentaBancaria> bankAccountAdapter;

    @Override
    protected Class getFormClass() {
        return PagoComprobante.class;
    }

    @Override
    protected void copyValuesFromForm() {
        // An empty or invalid amount is stored as 0.
        data.setCantidad(getBigDecimalFrom(paymentEditText));

        // A position below 0 means nothing is selected, and the stored id is then left unchanged.
        int pos = paymentMethodSpinner.getSelectedItemPosition();
        if (pos >= 0) {
            MetodoDePago metodo = paymentMethodAdapter.getItem(pos);
            data.setMetodoDePagoId(metodo.getMetodoDePagoId());
        }

        pos = bankAccountSpinner.getSelectedItemPosition();
        if (pos >= 0) {
            CuentaBancaria cuenta = bankAccountAdapter.getItem(pos);
            data.setCuentaBancariaId(cuenta.getCuentaBancariaId());
        }

        // The date label must parse with this pattern. If it does not, the exception is swallowed
        // and fecha keeps its current value, which onDateSet has usually set already.
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");


        try {
            data.setFecha(format.parse(fechaTextView.getText().toString()));
        } catch (ParseException e) {
        }
        data.setNotas(notasEditText.getEditText().getText().toString());
    }

    @Override
    protected void initializeControls() {

        invoiceTextView = (TextView) findViewById(R.id.invoiceTextView);
        dateTextView = (TextView) findViewById(R.id.dateTextView);
        totalTextView = (TextView) findViewById(R.id.totalTextView);
        totalPaidTextView = (TextView) findViewById(R.id.totalPaidTextView);
        fechaTextView = (TextView) findViewById(R.id.fechaTextView);


        // A null amount defaults to the invoice's outstanding balance, so a new payment is
        // prefilled to settle it in full.
        paymentEditText = getFloatEditText(R.id.paymentEditText, data.getCantidad() == null ? data.getPorPagarComprobante().toString() : data.getCantidad().toString());

        if (data != null) {
            invoiceTextView.setText(String.valueOf(data.getFolioComprobante()));
            dateTextView.setText(formatDate(data.getFechaComprobante()));
            totalTextView.setText(formatMoney(data.getTotalComprobante(), "MXN"));
            totalPaidTextView.setText(formatMoney(data.getPorPagarComprobante(), "MXN"));
        }

        fechaTextView.setText(formatDate(data.getFecha()));

        notasEditText = getFloatEditText(R.id.notasEditText, data.getNotas());
        // Allows multi-line notes.
        notasEditText.getEditText().setSingleLine(false);

        paymentMethodSpinner = (Spinner) findViewById(R.id.paymentMethodSpinner);
        paymentMethodAdapter = new ArrayAdapter<MetodoDePago>(this, R.layout.spinner_item_paymenth_method, R.id.labelSpinnerTextView, FGClient.getInstance().getUser().getMetodosDePago());
        // Specify the layout to use when the list of choices appears
        paymentMethodAdapter.setDropDownViewResource(R.layout.custom_spinner_dropdown_item);
        // Apply the adapter to the spinner
        paymentMethodSpinner.setAdapter(paymentMethodAdapter);

        // An id of 0 or less means no stored choice. If several items match, the last match stays
        // selected.
        if (data.getMetodoDePagoId() > 0) {
            for (int i = 0; i < paymentMethodAdapter.getCount(); i++) {
                MetodoDePago s = paymentMethodAdapter.getItem(i);
                if (s.getMetodoDePagoId() == data.getMetodoDePagoId()) {
                    paymentMethodSpinner.setSelection(i);
                }
            }
        }

        bankAccountSpinner = (Spinner) findViewById(R.id.bankAccountSpinner);
        bankAccountAdapter = new ArrayAdapter<CuentaBancaria>(this, R.layout.spinner_item_bank_account, R.id.labelSpinnerTextView, FGClient.getInstance().getUser().getCuentasBancarias());
        // Specify the layout to use when the list of choices appears
        bankAccountAdapter.setDropDownViewResource(R.layout.custom_spinner_dropdown_item);
        // Apply the adapter to the spinner
        bankAccountSpinner.setAdapter(bankAccountAdapter);

        if (data.getCuentaBancariaId() > 0) {
            for (int i = 0; i < bankAccountAdapter.getCount(); i++) {
                CuentaBancaria s = bankAccountAdapter.getItem(i);
                if (s.getCuentaBancariaId() == data.getCuentaBancariaId()) {
                    bankAccountSpinner.setSelection(i);
                }
            }
        }

        // When read-only, the inputs are disabled and no date click listener is set, so the date
        // cannot change. The amount is shown formatted as MXN money.
        if (data.isReadOnly()) {
            paymentEditText.getEditText().setEnabled(false);
            paymentMethodSpinner.setEnabled(false);
            bankAccountSpinner.setEnabled(false);
            notasEditText.getEditText().setEnabled(false);

            paymentEditText.getEditText().setText(formatMoney(data.getCantidad(), "MXN"));
        } else {

            fechaTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DateDialogFragment dialogFragment = new DateDialogFragment();
                    dialogFragment.setDate(data.getFecha(), false);
                    dialogFragment.show(getSupportFragmentManager(), "DateDialogFragment");
                }
            });
        }
    }


    @Override
    public void onDateSet(DialogFragment dialog, Date selectedDate) {
        data.setFecha(selectedDate);
        fechaTextView.setText(formatDate(selectedDate));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_form_payment);
        setTitle(R.string.pago);


        initializeControls();
    }

    @Override
    protected void confirmOperationTypeIsUpdate(boolean bundleIsNull) {
        if (data.getPagoComprobanteId() > 0) {
            setOperationType(FormOperationType.DELETE);
        } else {
            setOperationType(FormOperationType.INSERT);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        if (data.isReadOnly()) {
            inflater.inflate(R.menu.form_payment_readonly, menu);
        } else {
            super.onCreateOptionsMenu(menu);
        }
        return true;
    }


    /**
     * Menu click handler, whose MenuItem parameter matches what Android passes to a menu onClick
     * method.
     */
    public void onDeletePaymentClick(MenuItem item) {
        deletePayment();
    }

    public void deletePayment() {
        // The operation must be DELETE before saveData, which picks the DELETE verb, and
        // postSuccess then shows the deletion message.
        setOperationType(FormOperationType.DELETE);
        saveData();
    }
}
