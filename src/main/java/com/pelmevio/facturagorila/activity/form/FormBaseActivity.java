/*
 * Generic base screen for creating, editing or deleting one object of type T and sending it to the
 * server. onCreate takes the object from saved state first, then from a JSON intent extra, and
 * otherwise builds a new instance. Subclasses show it through initializeControls and read edits
 * back through copyValuesFromForm. On save, the edits are copied into data and sent in a request
 * whose HTTP verb follows the operation type. The request runs on a SpiceManager that is started
 * in onStart and stopped in onStop, and replies come back through requestSuccess and
 * requestFailed. Objects pass between forms as Gson JSON in intent extras, and sub-forms opened
 * with showSubForm report back through onActivityResult.
 */
package com.pelmevio.facturagorila.activity.form;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.pelmevio.facturagorila.R;
import com.pelmevio.facturagorila.activity.BaseActivity;
import com.pelmevio.facturagorila.network.FGError;
import com.pelmevio.facturagorila.network.FGJsonRequest;
import com.pelmevio.facturagorila.network.FGJsonRequestOperationType;
import com.pelmevio.facturagorila.network.FGSpringAndroidSpiceService;
import com.google.gson.Gson;
import com.iangclifton.android.floatlabel.FloatLabel;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.exception.RequestCancelledException;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.math.BigDecimal;

import org.springframework.web.client.HttpClientErrorException;

/**
 * T is the type of the edited object, and getFormClass must return its class, because Gson parsing
 * and reflective creation both rely on it.
 */
abstract public class FormBaseActivity<T> extends BaseActivity {
    public static final int FORM_REQUEST_CODE = 20;
    public static final String FORM_DATA_EXTRA = "FormBaseActivity_DATA_EXTRA";
    public static final String FORM_DATA_RESULT = "FormBaseActivity_FORM_DATA_RESULT";
    public static final String FORM_DATA_NAME = "FormBaseActivity_FORM_DATA_NAME";
    public static final String FORM_CURRENT_DATA_KEY = "FORM_CURRENT_DATA_KEY";
    public static final String FORM_OPERATION_TYPE_KEY = "FORM_OPERATION_TYPE_KEY";
    public static final String FORM_REQUEST_KEY = "FORM_REQUEST_KEY";
    public static final int SUBFORM_REQUEST_CODE = 10;
    protected static final String JSON_CACHE_KEY = "form_key_json";
    /**
     * Requests can only run while this manager is started, which is between onStart and onStop.
     */
    protected SpiceManager spiceManager = new SpiceManager(FGSpringAndroidSpiceService.class);
    protected T data;
    /**
     * Chooses the HTTP verb in saveData and is stored in instance state as its integer value, so
     * it must be set before the activity saves its state.
     */
    private FormOperationType operationType;

    @Override
    public void onStart() {
        super.onStart();
        spiceManager.start(this);
        // In update mode, focus moves to the form container instead of staying wherever the
        // framework left it.
        if (operationType == FormOperationType.UPDATE) {
            View v = findViewById(R.id.formLayout);
            if (v != null)
                v.requestFocus();
        }
    }

    @Override
    public void onStop() {
        // Stopped before super.onStop, which mirrors the start after super.onStart.
        spiceManager.shouldStop();
        super.onStop();
    }

    /**
     * Called only when the object arrived as an intent extra. By default it marks the form as
     * UPDATE and ignores its parameter; subclasses can choose another operation.
     */
    protected void confirmOperationTypeIsUpdate(boolean bundleIsNull) {
        operationType = FormOperationType.UPDATE;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state wins over the intent, so edits made before a rotation are kept instead of
        // being reloaded from the original extra.
        if (savedInstanceState != null) {
            String extraData = savedInstanceState.getString(FORM_CURRENT_DATA_KEY, "");
            // deSerializeObject returns null for the empty default, so the block below then
            // creates a new instance and resets the operation to INSERT.
            data = (T) deSerializeObject(extraData, getFormClass());
            // A missing key reads as 0, and fromInteger maps that to INSERT.
            operationType = FormOperationType.fromInteger(savedInstanceState.getInt(FORM_OPERATION_TYPE_KEY));
        } else {
            String extraData = getIntent().getStringExtra(FORM_DATA_EXTRA);
            // An empty extra, such as the "" that showSubForm sends for null data, means there is
            // nothing to edit, and the form starts blank.
            if (extraData != null && !extraData.isEmpty()) {
                Gson deserializer = new Gson();
                data = (T) deserializer.fromJson(extraData, getFormClass());
                confirmOperationTypeIsUpdate(true);
            }
        }
        if (data == null) {
            try {
                // Reflection needs a public no-argument constructor. If creation fails, the stack
                // trace is printed and data stays null.
                data = (T) getFormClass().newInstance();
                operationType = FormOperationType.INSERT;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.form_base, menu);
        return true;
    }

    /**
     * A null value is shown as "0"; the method then passes the text to the String overload.
     */
    protected EditText getEditText(int id, BigDecimal defaultValue) {
        if (defaultValue == null)
            defaultValue = BigDecimal.ZERO;

        return getEditText(id, defaultValue.toString());
    }

    protected FloatLabel getFloatEditText(int id, BigDecimal defaultValue) {
        if (defaultValue == null)
            defaultValue = BigDecimal.ZERO;

        return getFloatEditText(id, defaultValue.toString());
    }

    abstract protected Class getFormClass();

    abstract protected void initializeControls();

    abstract protected void copyValuesFromForm();

    public void onSaveClick(MenuItem item) {

        // The loading check ignores repeated taps while a save is in progress. Form values must be
        // copied into data before saveData serializes it.
        if (!getIsLoading()) {
            hideKeyboard();
            showLoading();
            copyValuesFromForm();
            saveData();
        }
    }

    /**
     * INSERT maps to POST, UPDATE to PUT and DELETE to DELETE, while CANCEL sets no verb.
     * ALWAYS_EXPIRED stops a cached reply from being returned in place of a real request.
     */
    protected void saveData() {
        FGJsonRequest<T> request = new FGJsonRequest<>(getFormClass());
        request.setData(data);

        switch (operationType) {
            case INSERT:
                request.setOperationType(FGJsonRequestOperationType.POST);
                break;
            case UPDATE:
                request.setOperationType(FGJsonRequestOperationType.PUT);
                break;
            case DELETE:
                request.setOperationType(FGJsonRequestOperationType.DELETE);
                break;
        }

        spiceManager.execute(request, getCacheKey(), DurationInMillis.ALWAYS_EXPIRED, new FGFormJsonRequestListener());
    }

    /**
     * The key depends only on class names, so a recreated activity computes the same key and can
     * reattach to a request that is still running.
     */
    protected String getCacheKey() {
        return JSON_CACHE_KEY + getFormClass().toString() + getClass().toString();
    }

    /**
     * For HTTP client errors, the response body is parsed as FGError and its ModelState items are
     * joined. For example, ["Name required","RFC invalid"] becomes "Name required. RFC invalid. ".
     * If parsing fails, the exception is swallowed and the raw body is shown. Cancelled requests
     * show nothing and leave the loading indicator as it is.
     */
    protected void requestFailed(SpiceException spiceException) {
        Throwable cause = spiceException.getCause();
        String message = cause != null ? cause.getLocalizedMessage() + " " + cause.getMessage() : spiceException.getMessage();
        Log.e("FG", "Error accoured " + message);
        spiceException.printStackTrace();
        if (spiceException.getCause() instanceof HttpClientErrorException) {
            HttpClientErrorException exception = (HttpClientErrorException) spiceException.getCause();
            String body = exception.getResponseBodyAsString();

            Gson deserializser = new Gson();

            try {
                FGError fgError = deserializser.fromJson(body, FGError.class);
                if (fgError != null) {
                    String tempBody = "";
                    for (String item : fgError.ModelState.item) {
                        tempBody += item + ". ";
                    }
                    // body is replaced only after every item has been joined, so an exception
                    // inside the loop leaves the raw response text in place.
                    body = tempBody;
                }
            } catch (Exception e) {
            }
            Log.e("FacturaGorila", body);

            hideLoading();

            // An empty or null body falls back to the generic unknown-error text.
            if (body != null && !body.isEmpty()) {
                showMessage(R.string.error, body, 0, false);
            } else {
                showMessage(R.string.error, getString(R.string.error_desconocido), 0, false);
            }
        } else if (!(spiceException instanceof RequestCancelledException)) {
            hideLoading();
            showMessage(R.string.error, spiceException.getMessage(), 0, false);
        }
    }

    protected void requestSuccess(T data) {
        // A null reply keeps the local object, so a request that returns no body still counts as a
        // success.
        if (data != null)
            this.data = data;

        postSuccess();
    }

    @Override
    public void closeActivity() {
        closeForm();
    }

    protected void closeForm() {
        // The result must be set before finish so that the calling activity receives it.
        updateResultIntent();
        finish();
    }

    protected void updateResultIntent() {
        Intent returnIntent = new Intent();
        String result = serializeObject(data, getFormClass());

        returnIntent.putExtra(FORM_DATA_RESULT, result);
        // The activity's class name tells the caller which form produced the result.
        returnIntent.putExtra(FORM_DATA_NAME, getClass().toString());

        setResult(RESULT_OK, returnIntent);
    }

    protected void postSuccess() {
        if (operationType == FormOperationType.DELETE) {
            showMessage(R.string.exito, R.string.borrado_exitoso, 0, true);
        } else {
            showMessage(R.string.exito, R.string.guardado_exitoso, 0, true);
        }
    }

    protected String serializeObject(Object data, Class dataType) {
        // dataType is ignored, because Gson serializes the object's runtime class.
        return new Gson().toJson(data);
    }

    /**
     * Returns null for null or empty input instead of calling Gson.
     */
    protected Object deSerializeObject(String data, Class dataType) {
        Object o = null;

        if (data != null && !data.isEmpty()) {
            Gson serializer = new Gson();
            o = serializer.fromJson(data, dataType);
        }

        return o;
    }

    protected void showSubForm(Object data, Class dataType, Class subFormType) {
        Intent intent = new Intent(this, subFormType);
        String extra = "";
        // Null data is sent as an empty extra, which the sub-form's onCreate treats as a new
        // object.
        if (data != null) {
            extra = serializeObject(data, dataType);
        }
        intent.putExtra(FORM_DATA_EXTRA, extra);
        startActivityForResult(intent, SUBFORM_REQUEST_CODE);
    }

    protected void subFormSuccess(String json) {
        //override to use the SubForm
    }

    protected void subFormCanceled() {
        //override to use the SubForm
    }

    public FormOperationType getOperationType() {
        return operationType;
    }

    public void setOperationType(FormOperationType operationType) {
        this.operationType = operationType;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only sub-form results are handled. RESULT_OK reads the JSON that updateResultIntent
        // wrote, and any other result code is ignored.
        if (requestCode == SUBFORM_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                String result = data.getStringExtra(FORM_DATA_RESULT);
                subFormSuccess(result);
            }

            if (resultCode == RESULT_CANCELED) {
                subFormCanceled();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            if (data != null) {
                String extraData = serializeObject(data, getFormClass());
                savedInstanceState.putString(FORM_CURRENT_DATA_KEY, extraData);
            }
            savedInstanceState.putString(FORM_REQUEST_KEY, getCacheKey());
            savedInstanceState.putInt(FORM_OPERATION_TYPE_KEY, operationType.getValue());
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The request key marks a save from this class. The listener is reattached to a request
        // still pending under the same cache key, so its result reaches the new instance.
        if (savedInstanceState != null && savedInstanceState.containsKey(FORM_REQUEST_KEY)) {
            Log.e("FormBaseActivity", "Restoring peding listener");
            spiceManager.addListenerIfPending(getFormClass(), getCacheKey(), new FGFormJsonRequestListener());
        }
    }


    /**
     * Null, empty or unparsable text gives ZERO. For example, "12.50" gives 12.50, but "12,50"
     * throws NumberFormatException and gives ZERO.
     */
    protected BigDecimal getBigDecimalFrom(EditText editText) {
        if (editText == null)
            return BigDecimal.ZERO;
        else {
            String val = editText.getText().toString();
            if (TextUtils.isEmpty(val)) {
                return BigDecimal.ZERO;
            }

            try {
                return new BigDecimal(val);
            } catch (NumberFormatException ex) {
                return BigDecimal.ZERO;
            }
        }
    }

    protected BigDecimal getBigDecimalFrom(FloatLabel editText) {
        if (editText == null)
            return BigDecimal.ZERO;
        else {
            return getBigDecimalFrom(editText.getEditText());
        }
    }


    /**
     * Sends the current object under the same cache key as saveData, but with an anonymous
     * listener that replaces data and redraws the controls on success.
     */
    protected void reloadDataFromServer() {
        FGJsonRequest<T> request = new FGJsonRequest<>(getFormClass());
        request.setData(data);

        showLoading();

        spiceManager.execute(request, getCacheKey(), DurationInMillis.ALWAYS_EXPIRED, new RequestListener<T>() {
            @Override
            public void onRequestFailure(SpiceException e) {
                requestFailed(e);

            }

            @Override
            public void onRequestSuccess(T t) {
                reloadSuccess(t);
            }
        });

    }

    /**
     * data must be replaced before initializeControls runs, because the controls read their values
     * from it.
     */
    protected void reloadSuccess(T t) {
        data = t;
        initializeControls();
    }

    /**
     * Passes both outcomes to the overridable hooks. It is used for saves and for pending requests
     * reattached after the activity is recreated.
     */
    private class FGFormJsonRequestListener implements RequestListener<T> {
        @Override
        public void onRequestFailure(SpiceException spiceException) {
            requestFailed(spiceException);
        }

        @Override
        public void onRequestSuccess(T item) {
            requestSuccess(item);
        }
    }
}
