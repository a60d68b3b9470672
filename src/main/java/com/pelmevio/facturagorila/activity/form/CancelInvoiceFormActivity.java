/*
 * Cancels a Comprobante on the server, using a reason the user types. saveData rejects an empty
 * reason, posts the reason as text to a URL built from the service base and the comprobante id,
 * and routes the outcome to cancelFailed or cancelSuccess. Both outcomes hide the loading
 * indicator and show a message.
 */
package com.pelmevio.facturagorila.activity.form;

import android.os.Bundle;
import android.text.TextUtils;

import com.pelmevio.facturagorila.R;
import com.pelmevio.facturagorila.data.Comprobante;
import com.pelmevio.facturagorila.network.FGClient;
import com.pelmevio.facturagorila.network.FGSimpleTextRequest;
import com.iangclifton.android.floatlabel.FloatLabel;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

public class CancelInvoiceFormActivity extends SubFormBaseActivity<Comprobante> {


    private FloatLabel motivoEditText;

    @Override
    protected Class getFormClass() {return Comprobante.class;}

    @Override
    protected void copyValuesFromForm() {

    }

    @Override
    protected void saveData() {
        String motivo = motivoEditText.getEditText().getText().toString();
        // An empty reason stops here, before any request is made.
        if (TextUtils.isEmpty(motivo)) {
            hideLoading();
            showMessage(R.string.error, R.string.error_motivo_vacio, 0, false);
            return;
        }

        // For comprobante id 42 the URL is the service base followed by comprobantecancelar/42.
        String url = String.format("%scomprobantecancelar/%d", FGClient.kServiceURL,data.getComprobanteId());

        FGSimpleTextRequest request = new FGSimpleTextRequest(url, motivo);

        // ALWAYS_EXPIRED keeps a cached answer from being reused, so each cancel goes to the
        // server.
        spiceManager.execute(request, getCacheKey(), DurationInMillis.ALWAYS_EXPIRED, new  RequestListener<String>(){
            @Override
            public void onRequestFailure(SpiceException exception) { cancelFailed(exception); }

            @Override
            public void onRequestSuccess(final String json) { cancelSuccess(json);  }
        });
    }

    protected void cancelFailed(SpiceException ex){
        hideLoading();
        showMessage(R.string.error, ex.getLocalizedMessage(), 0, false);
    }

    protected void cancelSuccess(final String response) {
        hideLoading();

        // an empty response means success, otherwise it carries an error code
        if (TextUtils.isEmpty(response))
            showMessage(R.string.exito, R.string.comprobante_cancelada, 0, true);
        else{
            // A response that is not a number makes parseInt throw; -1 and -2 map to connection
            // messages, and any other code maps to the generic cancel error.
            int errorCode = Integer.parseInt(response);
            String message =null;
            if (errorCode == -1)
                message = getString(R.string.error_conectar_servidor);
            else if (errorCode == -2)
                message = getString(R.string.error_no_conocido_conectar_servidor);
            else
                message = getString(R.string.error_cancelar_comprobante);

            showMessage(R.string.error, message, 0, false);
        }


    }


    @Override
    protected void initializeControls() {
        motivoEditText = getFloatEditText(R.id.motivoEditText,"");
        // Lets the reason span several lines.
        motivoEditText.getEditText().setSingleLine(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subform_cancel_invoice);
        setTitle(R.string.cancelar_comprobante);
        initializeControls();
    }


}
