/*
 * Shows the payments of one Comprobante, with total, paid and outstanding amounts formatted in
 * MXN, and returns the current Comprobante to the caller. The labels are filled from the inherited
 * data once the layout is set, and updateResultIntent serialises that data under the form result
 * extras with a custom result code.
 */
package com.pelmevio.facturagorila.activity.display;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.pelmevio.facturagorila.R;
import com.pelmevio.facturagorila.data.Comprobante;

public class PaymentDisplayContainerActivity extends DisplayContainerActivity<Comprobante> {

    /**
     * Result code used in place of RESULT_OK so the caller can tell the payment list changed.
     */
    public static int PAYMENT_LIST_CHANGED = 273379;

    private TextView totalTextView;
    private TextView pagadoTextView;
    private TextView porPagarTextView;

    @Override
    protected Class getFormClass() { return Comprobante.class; }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_payment);

        setTitle(R.string.pagos);
        // Must run after setContentView so findViewById finds the three labels.
        initializeControls();
    }

    public Comprobante getComprobante(){
        return data;
    }


    @Override
    protected void initializeControls() {

        this.totalTextView = (TextView) findViewById(R.id.totalTextView);
        this.pagadoTextView = (TextView) findViewById(R.id.pagadoTextView);
        this.porPagarTextView = (TextView) findViewById(R.id.porPagarTextView);

        if (data != null){
            updateTotalLabels();
        }
    }

    /**
     * Each label is checked for null, so this is safe to call before initializeControls has found
     * them.
     */
    public void updateTotalLabels(){
        if (this.totalTextView != null){
            this.totalTextView .setText(getString(R.string.total,formatMoney(data.getTotalFacturaEnMXN(), "MXN")));
        }
        if (this.pagadoTextView != null){
            this.pagadoTextView  .setText(getString(R.string.pagado,formatMoney(data.getTotalPagado(), "MXN")));
        }
        if (this.porPagarTextView != null){
            this.porPagarTextView.setText(getString(R.string.por_pagar,formatMoney(data.getTotalPorPagar(), "MXN")));
        }

    }

    @Override
    protected void updateResultIntent(){

        // return the current data to the caller
        Intent returnIntent = new Intent();

        // Store the object in an output buffer.
        String result = serializeObject(data,getFormClass());
        returnIntent.putExtra("FormBaseActivity_FORM_DATA_RESULT", result );
        returnIntent.putExtra("FormBaseActivity_FORM_DATA_NAME", getClass().toString() );

        // Returning this code tells the caller the Comprobante carried in the extras should
        // replace its copy.
        setResult(PaymentDisplayContainerActivity.PAYMENT_LIST_CHANGED, returnIntent);
    }

}
