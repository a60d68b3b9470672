/*
 * Shared screen behaviour that the app's activities inherit: analytics start and stop, a loading
 * overlay, message dialogs, date and money formatting, lookup and prefill of form fields, and a
 * two-step copy of a pending document into Dropbox. The loading flag is set by showLoading and
 * hideLoading, saved in onSaveInstanceState, read back in onCreate and applied again in
 * onContentChanged once a layout exists. The Dropbox path fetches the PDF first and the XML only
 * after the PDF arrives, then writes both and calls finishedSavedToDropbox, which subclasses
 * override to react.
 */
package com.pelmevio.facturagorila.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.pelmevio.facturagorila.R;
import com.pelmevio.facturagorila.fragment.BaseFragment;
import com.pelmevio.facturagorila.network.FGClient;
import com.pelmevio.facturagorila.network.DropboxClient;
import com.pelmevio.facturagorila.network.SpecialBinaryRequest;
import com.pelmevio.facturagorila.ui.MessageDialogFragment;
import com.google.analytics.tracking.android.EasyTracker;
import com.iangclifton.android.floatlabel.FloatLabel;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.io.InputStream;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Date;

public class BaseActivity extends AppCompatActivity {
    /**
     * Two-digit day and month and a four-digit year, separated by slashes; formatDate uses it.
     */
    public static final String DATE_FORMAT = "dd/MM/yyyy";
    private static final String FORM_IS_LOADING_KEY = "FORM_IS_LOADING_KEY";

    /**
     * Built lazily by the first formatMoney call and reused afterwards.
     */
    private DecimalFormat dec;

    private View loadingView;

    /**
     * Whether the overlay should be visible; it is kept across recreation through the saved-state
     * bundle.
     */
    private boolean isLoading;

    @Override
    public void onStart() {
        super.onStart();
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity gets its flag back here. showLoading at this point usually finds no
        // formLayout, because the subclass has not set its layout yet, so it may only inflate the
        // overlay and keep it.
        if(savedInstanceState !=null)
        {
            isLoading=savedInstanceState.getBoolean(FORM_IS_LOADING_KEY,false);
            if(isLoading)
                showLoading();
        }
        else
            isLoading=false;
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        // A loading state restored in onCreate, before the layout was set, is shown now.
        if(isLoading)
            showLoading();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the loading flag is stored under FORM_IS_LOADING_KEY.
        if(outState!=null)
            outState.putBoolean(FORM_IS_LOADING_KEY,isLoading);
    }

    public void hideKeyboard() {
        // When no view holds focus, getCurrentFocus returns null and the call throws; the empty
        // catch turns that into a no-op.
        InputMethodManager inputMethodManager =
                (InputMethodManager) getSystemService(
                        INPUT_METHOD_SERVICE);
        try {
            inputMethodManager.hideSoftInputFromWindow(
                    getCurrentFocus().getWindowToken(), 0);
        } catch (Exception ex) {

        }
    }

    /**
     * Safe to call repeatedly: the overlay is inflated only while loadingView is null, and addView
     * runs only while it has no parent, because adding a view that already has a parent throws.
     */
    public void showLoading()
    {
        isLoading=true;
        Log.e("Loading", "Show loading");
        // The overlay is inflated once and reused. It is attached to the view with id formLayout
        // once the layout holds one; before setContentView it stays detached until a later call.
        if(loadingView==null)
            loadingView = this.getLayoutInflater().inflate(R.layout.loading_layer, null);
        if(loadingView.getParent()==null) {
            ViewGroup mainLayout = (ViewGroup)this.findViewById(R.id.formLayout);
            if(mainLayout!=null)
                mainLayout.addView(loadingView);

        }

        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * The overlay stays attached and is only hidden, so the next showLoading reuses it; if nothing
     * was ever inflated, only the flag is cleared.
     */
    public void hideLoading()
    {
        isLoading=false;
        if(loadingView!=null)
            loadingView.setVisibility(View.GONE);
    }

    protected boolean getIsLoading()
    {
        return isLoading;
    }

    /**
     * Resolves the message string resource, then delegates to the String overload.
     */
    public void showMessage(int title, int message, int icon, boolean removeActivityOnOk)
    {
        showMessage(title,getString(message),icon,removeActivityOnOk);
    }

    public void showMessage(int title, String message, int icon, boolean removeActivityOnOk)
    {
        // The dialog reads title, icon and removeActivityOnOk from its public fields, so they are
        // set before show.
        MessageDialogFragment messageD=new MessageDialogFragment();
        messageD.message=message;
        messageD.title=title;
        messageD.icon=icon;
        messageD.removeActivityOnOk=removeActivityOnOk;
        messageD.show(getSupportFragmentManager(),"MessageDialogFragment");
    }



    public void closeActivity() {
        finish();
    }

    protected String formatDate(Date date)
    {
        // A null date gives an empty string rather than throwing.
        return date==null?"":android.text.format.DateFormat.format(DATE_FORMAT, date).toString();
    }

    protected String formatMoney(BigDecimal value)
    {
        // A null amount is formatted as zero, using the pattern from
        // BaseFragment.generateMoneyFormatter.
        BigDecimal dec_value=value==null?BigDecimal.ZERO:value;
        if(dec==null)
        {
            dec = BaseFragment.generateMoneyFormatter();
        }
        return dec.format(dec_value);
    }

    protected String formatMoney(BigDecimal value, String currency)
    {
        // A null or empty currency returns the bare amount; otherwise the code appends one space
        // and the currency, so 10 with "MXN" gives the formatted 10, then " MXN".
        if(TextUtils.isEmpty(currency))
            return formatMoney(value);
        return String.format("%s %s",formatMoney(value),currency);
    }

    ///////
    ////// Form loading
    ///////

    protected EditText getEditText(int id, String value)
    {
        EditText result = (EditText)findViewById(id);
        if(result==null)
            return null;
        if(value!=null)
            result.setText(value);

        return result;
    }

    /**
     * Works the same way as getEditText, but writes the text into the FloatLabel's inner EditText.
     */
    protected FloatLabel getFloatEditText(int id, String value)
    {
        FloatLabel result = (FloatLabel)findViewById(id);
        if(result==null)
            return null;
        if(value!=null)
            result.getEditText().setText(value);

        return result;
    }

    /////
    ///   Dropbox
    /////

    protected void finishedSavedToDropbox()
    {

    }

    /**
     * Does nothing unless the client is connected and has a pending download. The pending item is
     * cleared before any request runs, so a second call does not start the same download again,
     * and a later failure does not put it back.
     */
    protected void downloadToDropbox(final SpiceManager spiceManager)
    {
        final DropboxClient client=DropboxClient.getInstance();
        if(client.isConnected()&&client.isPendingDownload()) {
            final DropboxClient.DropboxDownloadPendingData item = client.getPendingDownload();
            client.resetPendingDownload();
            Toast.makeText(getApplicationContext(),R.string.descargando_a_dropbox,Toast.LENGTH_LONG).show();
            // For document id 42 the URL is kServiceURL followed by "facturapdf/42"; the XML
            // request later uses "facturaxml/42".
            String URL = String.format("%sfacturapdf/%d",FGClient.kServiceURL, item.documentId);
            SpecialBinaryRequest pdfRequest = new SpecialBinaryRequest(URL);
            // The PDF and XML cache keys differ by their prefixes and carry the document id, so
            // two documents never share a cached file.
            String key="main_page_key_jsonPDF_DOCUMENT"+item.documentId;
            final String xmlKey="main_page_key_jsonXML_DOCUMENT"+item.documentId;
            // Cached for one week
            spiceManager.execute(pdfRequest, key, DurationInMillis.ONE_WEEK, new RequestListener<InputStream>() {

                @Override
                public void onRequestFailure(SpiceException spiceException) {
                    // Nothing is written to Dropbox on this path.
                    Toast.makeText(getApplicationContext(),R.string.error_descarga_a_dropbox,Toast.LENGTH_LONG).show();
                }

                @Override
                public void onRequestSuccess(final InputStream pdfInputStream) {
                    String URL = String.format("%sfacturaxml/%d",FGClient.kServiceURL, item.documentId);
                    SpecialBinaryRequest xmlRequest = new SpecialBinaryRequest(URL);
                    // The XML is requested only after the PDF stream is in hand, so both streams
                    // are available together when the writes start.
                    spiceManager.execute(xmlRequest, xmlKey, DurationInMillis.ONE_WEEK, new RequestListener<InputStream>() {

                        @Override
                        public void onRequestFailure(SpiceException spiceException) {
                            // The PDF stream already received is not written.
                            Toast.makeText(getApplicationContext(),R.string.error2_descarga_a_dropbox,Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onRequestSuccess(final InputStream xmlInputStream) {
                            // Both files share one base path and differ only by their .pdf and
                            // .xml suffixes.
                            String filebase=item.buildDropboxPath();
                            client.writeFile(String.format("%s.pdf",filebase),pdfInputStream);
                            client.writeFile(String.format("%s.xml",filebase),xmlInputStream);
                            Toast.makeText(getApplicationContext(),R.string.enviado_dropbox,Toast.LENGTH_LONG).show();
                            finishedSavedToDropbox();

                        }
                    });

                }
            });
        }
    }



}
