/*
 * Shows the signed-in user's account details from the user held by FGClient, and binds a
 * remember-password checkbox to UserConfiguration. It also manages a Dropbox link and unlink
 * panel. The reload button fetches the user again through RoboSpice and redraws the screen from
 * the new data. Results for the calling screen are set as intents that name this class, and a
 * change of receipt types adds a flag under SETTINGS_UPDATE_TABS_KEY. The panel is redrawn
 * directly after an unlink, and otherwise through listener callbacks on the shared DropboxClient.
 */
package com.pelmevio.facturagorila.activity.form;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmevio.facturagorila.R;
import com.pelmevio.facturagorila.activity.BaseActivity;
import com.pelmevio.facturagorila.data.Usuario;
import com.pelmevio.facturagorila.fragment.display.ReceiptType;
import com.pelmevio.facturagorila.network.DropboxClient;
import com.pelmevio.facturagorila.network.FGClient;
import com.pelmevio.facturagorila.network.FGJsonRequest;
import com.pelmevio.facturagorila.network.FGSpringAndroidSpiceService;
import com.pelmevio.facturagorila.network.UserConfiguration;
import com.pelmevio.facturagorila.ui.ReceiptTypeDialogFragment;
import com.dropbox.sync.android.DbxAccount;
import com.dropbox.sync.android.DbxAccountInfo;
import com.dropbox.sync.android.DbxAccountManager;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.List;

public class SettingsFormActivity extends BaseActivity implements ReceiptTypeDialogFragment.ReceiptTypeDialogListener {


    private TextView emailTextView;
    private TextView availableTextView;
    private TextView vigencyTextView ;
    private TextView typeTextView;
    private TextView vigencyCFDITextView;
    private CheckBox rememberMeCheckBox;
    private LinearLayout linkDropboxContainer;
    private LinearLayout unLinkDropboxContainer;
    private TextView dropboxUserNameTextView;
    private TextView dropboxStateTextView;

    protected SpiceManager spiceManager = new SpiceManager(FGSpringAndroidSpiceService.class);
    protected static final String JSON_CACHE_KEY = "settings_cache_key";
    public static final String SETTINGS_UPDATE_TABS_KEY = "SETTINGS_UPDATE_TABS_KEY";
    /**
     * Put in the result only by updateResultIntent, after receipt types change; the reload result
     * does not carry it.
     */
    public static final int SETTINGS_UPDATE_TABS_ID = 8394;

    @Override
    public void onStart() {
        super.onStart();
        spiceManager.start(this);
    }

    @Override
    public void onStop() {
        spiceManager.shouldStop();
        super.onStop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_form_settings);
        setTitle(R.string.usuario);

        emailTextView = (TextView)findViewById(R.id.emailTextView);
        availableTextView = (TextView)findViewById(R.id.availableTextView);
        vigencyTextView= (TextView)findViewById(R.id.vigencyTextView);
        typeTextView= (TextView)findViewById(R.id.typeTextView);
        vigencyCFDITextView = (TextView)findViewById(R.id.vigencyCFDITextView);
        rememberMeCheckBox = (CheckBox)findViewById(R.id.rememberMeCheckBox);
        linkDropboxContainer = (LinearLayout)findViewById(R.id.linkDropboxContainer);
        unLinkDropboxContainer = (LinearLayout)findViewById(R.id.unLinkDropboxContainer);
        dropboxUserNameTextView = (TextView)findViewById(R.id.dropboxUserNameTextView);
        dropboxStateTextView = (TextView)findViewById(R.id.dropboxStateTextView);

        // Field lookups must come first, because initializeControls writes into every one of these
        // views.
        initializeControls();

        // Read once here; rememberMeClick writes the checkbox state back on each tap.
        rememberMeCheckBox.setChecked(UserConfiguration.getInstance().getSavePassword());
    }

    /**
     * Called from onCreate and again after a successful reload, so it always redraws from the user
     * currently stored in FGClient. Each call also registers a listener on the DropboxClient
     * singleton that refreshes this panel on account changes.
     */
    protected void initializeControls(){
        Usuario user = FGClient.getInstance().getUser();
        emailTextView.setText(user.getNombreDeUsuario());
        availableTextView.setText(String.valueOf(user.getFacturasDisponibles()));
        vigencyTextView.setText(formatDate(user.getFechaVigencia()));
        typeTextView.setText(user.getTipoDocumento());
        vigencyCFDITextView.setText(formatDate(user.getFechaCaducidadCFDI()));

        updateDropboxPanel();

        DropboxClient client = DropboxClient.getInstance();
        client.setListener(new DropboxClient.DropboxClientListener() {
            @Override
            public void onLinkedAccountChange(DbxAccount dbxAccount) {
                updateDropboxPanel();
            }

            @Override
            public void onAccountInfoUpdated(DbxAccountInfo info) {
                updateDropboxPanel();
            }
        });
    }

    public void reloadButtonClick(View view) {
        loadUserData();
        Intent returnIntent = new Intent();
        // getClass().toString() yields text such as "class
        // com.pelmevio.facturagorila.activity.form.SettingsFormActivity", including the "class "
        // prefix.
        returnIntent.putExtra("FormBaseActivity_FORM_DATA_NAME" , getClass().toString());
        // The result is set as soon as the reload starts, before the request finishes and whether
        // or not it succeeds.
        setResult(Activity.RESULT_OK,returnIntent);
    }

    public void rememberMeClick(View view) {
        UserConfiguration userConfig = UserConfiguration.getInstance();
        userConfig.setSavePassword(rememberMeCheckBox.isChecked());
    }

    public void loadUserData() {
        // Reloads the current user's data, bypassing the cache
        FGJsonRequest<Usuario> fgJsonRequest = new FGJsonRequest<Usuario>(Usuario.class);
        // The request is tied to the SpiceManager started in onStart, so it runs only while the
        // activity is started.
        spiceManager.execute(fgJsonRequest, JSON_CACHE_KEY, DurationInMillis.ALWAYS_EXPIRED, new FGUsuarioJsonRequestListener());
        showLoading();
        hideKeyboard();
    }

    /**
     * Forwards request callbacks to the activity's requestFailed and requestSuccess methods.
     */
    private class FGUsuarioJsonRequestListener implements RequestListener<Usuario> {
        @Override
        public void onRequestFailure(SpiceException spiceException) {
            requestFailed(spiceException);
        }

        @Override
        public void onRequestSuccess(Usuario usuario) {
            requestSuccess(usuario);
        }
    }

    private void requestFailed(SpiceException spiceException){
        // Failure only clears the loading state; the fields keep showing the previous user data
        // and no message is shown.
        hideLoading();
    }

    private void requestSuccess(Usuario item){
        // The new user is stored before initializeControls runs, because that method reads the
        // user back from FGClient.
        FGClient.getInstance().setUser(item);
        hideLoading();
        initializeControls();
    }


    @Override
    public void receiptTypesChanged(ReceiptTypeDialogFragment sender, List<ReceiptType> receipTypes) {
        updateResultIntent();
    }

    public void onClickLinkToDropbox(View view) {
        DropboxClient client = DropboxClient.getInstance();
        if ( !client.isConnected() ) {
            DbxAccountManager mDbxAcctMgr = DropboxClient.getInstance().getAccountManager();
            // The link flow reports back through onActivityResult with REQUEST_LINK_TO_DBX, which
            // is ignored there; the panel updates through the DropboxClient listener instead.
            mDbxAcctMgr.startLink(this, DropboxClient.REQUEST_LINK_TO_DBX);
        }
    }

    public void onClickUnLinkToDropbox(View view) {
        DropboxClient client = DropboxClient.getInstance();
        if ( client.isConnected() ) {
            DbxAccountManager mDbxAcctMgr = DropboxClient.getInstance().getAccountManager();
            mDbxAcctMgr.unlink();
            // Redrawn directly here rather than waiting for a listener callback.
            updateDropboxPanel();
        }
    }

    public void onClickChangeReceiptType(View view) {
        ReceiptTypeDialogFragment dialog = new ReceiptTypeDialogFragment();
        dialog.show(getSupportFragmentManager(), "ReceiptTypeDialogFragment");
    }

    protected void updateDropboxPanel() {
        DropboxClient client = DropboxClient.getInstance();
        // When connected, the unlink container is shown. Account info still missing shows a
        // waiting text, and no linked account leaves both texts as they were.
        if ( client.isConnected() ) {
            linkDropboxContainer.setVisibility(View.GONE);
            unLinkDropboxContainer.setVisibility(View.VISIBLE);
            DbxAccountManager mDbxAcctMgr = client.getAccountManager();
            DbxAccount account = mDbxAcctMgr.getLinkedAccount();
            if ( account != null ) {
                DbxAccountInfo info = account.getAccountInfo();
                if ( info != null ) {
                    dropboxUserNameTextView.setText(info.displayName);
                    dropboxStateTextView.setText(R.string.listo);
                } else {
                    dropboxUserNameTextView.setText(R.string.en_espera_dropbox);
                    dropboxStateTextView.setText(R.string.conectando);
                }
            }
        } else {
            // When not connected, the link container is shown and both Dropbox texts are cleared.
            linkDropboxContainer.setVisibility(View.VISIBLE);
            unLinkDropboxContainer.setVisibility(View.GONE);
            dropboxStateTextView.setText("");
            dropboxUserNameTextView.setText("");
        }
    }


    protected void updateResultIntent(){
        Intent returnIntent = new Intent();
        returnIntent.putExtra("FormBaseActivity_FORM_DATA_NAME", getClass().toString());
        returnIntent.putExtra(SETTINGS_UPDATE_TABS_KEY, SETTINGS_UPDATE_TABS_ID);
        setResult(Activity.RESULT_OK, returnIntent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // The Dropbox link result needs no handling here; other request codes go on to
            // BaseActivity.
            case DropboxClient.REQUEST_LINK_TO_DBX:
                // Do nothing
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

}
