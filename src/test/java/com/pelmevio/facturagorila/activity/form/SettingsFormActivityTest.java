/*
 * Exercises the account settings screen, opened from the main activity's menu: showing the
 * account, refreshing it, turning off the remembered password, linking Dropbox, and changing the
 * receipt types. abrirAjustes logs in, fires the menu item, and starts the screen from the
 * recorded intent. It keeps the main activity and that intent in fields that the tab helpers and
 * the tab test read, so it must run first in every test. The screen's buttons have no ids, so
 * boton finds them by their visible text. After clicks that post work, the main looper is idled
 * before any assertions.
 */
package com.pelmevio.facturagorila.activity.form;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.iangclifton.android.floatlabel.FloatLabel;
import com.pelmevio.facturagorila.PruebaApp;
import com.pelmevio.facturagorila.R;
import com.pelmevio.facturagorila.activity.MainActivity;
import com.pelmevio.facturagorila.network.DropboxClient;
import com.pelmevio.facturagorila.network.FGClient;
import com.pelmevio.facturagorila.network.UserConfiguration;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static com.pelmevio.facturagorila.activity.MainActivityCuentaTest.abonarFolios;
import static com.pelmevio.facturagorila.activity.MainActivityCuentaTest.pulsarMenu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account screen: view, refresh, remember password, Dropbox, receipt types. */
public class SettingsFormActivityTest extends PruebaApp {

    /**
     * Set by abrirAjustes and read by pestanas and tituloDePestana, so both are null until it
     * runs.
     */
    private MainActivity main;
    /**
     * Kept so the tab test can hand the settings result back to main as the answer to this same
     * request.
     */
    private ShadowActivity.IntentForResult abierta;

    @Test
    public void muestraLaCuenta() {
        SettingsFormActivity ajustes = abrirAjustes();

        // The business name is shown in the view with id emailTextView.
        assertEquals("Comercializadora Ejemplo S.A. de C.V.", texto(ajustes, R.id.emailTextView));
        assertEquals(String.valueOf(FGClient.getInstance().getUser().getFacturasDisponibles()), texto(ajustes, R.id.availableTextView));
        assertEquals("31/12/2027", texto(ajustes, R.id.vigencyTextView));
        assertEquals("CFDI", texto(ajustes, R.id.typeTextView));
        assertEquals("30/06/2028", texto(ajustes, R.id.vigencyCFDITextView));
    }

    @Test
    public void actualizarLeeLaCuentaDeNuevo() {
        SettingsFormActivity ajustes = abrirAjustes();
        int antes = Integer.parseInt(texto(ajustes, R.id.availableTextView));
        // Six credits are added before the refresh, so the screen must show antes + 6 once it
        // reads the account again.
        abonarFolios(6);

        boton(ajustes, R.string.accion_actualizar).performClick();
        esperar(() -> texto(ajustes, R.id.availableTextView).equals(String.valueOf(antes + 6)));

        assertEquals(antes + 6, FGClient.getInstance().getUser().getFacturasDisponibles());
        // A refresh also sets an OK result naming this class under the form-data key, so the
        // caller can tell what changed.
        assertEquals(Activity.RESULT_OK, shadowOf(ajustes).getResultCode());
        assertEquals(SettingsFormActivity.class.toString(),
                shadowOf(ajustes).getResultIntent().getStringExtra("FormBaseActivity_FORM_DATA_NAME"));
    }

    @Test
    public void sinRecordarLaContrasenaElSiguienteInicioLaPide() {
        SettingsFormActivity ajustes = abrirAjustes();
        CheckBox recordar = ajustes.findViewById(R.id.rememberMeCheckBox);
        // Remember-password starts checked for a logged-in user, so one click turns it off.
        assertTrue(recordar.isChecked());

        recordar.performClick();

        // The next launch: a new process reads the settings again and holds no user.
        FGClient.getInstance().setUser(null);
        UserConfiguration.getInstance().setContext(app);
        MainActivity siguiente = iniciarApp();
        assertEquals(View.VISIBLE, siguiente.findViewById(R.id.loginFrameLayout).getVisibility());
        // The username is still filled in on the login screen, while no password is stored and the
        // remember flag reads false.
        assertEquals(USUARIO, ((FloatLabel) siguiente.findViewById(R.id.usernameEditText)).getEditText().getText().toString());
        assertFalse(UserConfiguration.getInstance().existLogin());
        assertFalse(UserConfiguration.getInstance().getSavePassword());
    }

    @Test
    public void vinculaYDesvinculaDropbox() {
        SettingsFormActivity ajustes = abrirAjustes();
        View vincular = ajustes.findViewById(R.id.linkDropboxContainer);
        View desvincular = ajustes.findViewById(R.id.unLinkDropboxContainer);
        assertEquals(View.VISIBLE, vincular.getVisibility());

        boton(ajustes, R.string.accion_vincular_dropbox).performClick();
        // Idling runs the posted link work before the views are checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.GONE, vincular.getVisibility());
        assertEquals(View.VISIBLE, desvincular.getVisibility());
        assertEquals("Cuenta local de Dropbox", texto(ajustes, R.id.dropboxUserNameTextView));
        // After linking, the link container is hidden, the unlink one is shown, and the state
        // reads "listo".
        assertEquals(ajustes.getString(R.string.listo), texto(ajustes, R.id.dropboxStateTextView));
        assertTrue(DropboxClient.getInstance().isConnected());

        boton(ajustes, R.string.accion_desvincular_dropbox).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, vincular.getVisibility());
        assertEquals(View.GONE, desvincular.getVisibility());
        assertFalse(DropboxClient.getInstance().isConnected());
    }

    @Test
    public void cambiarLosTiposDesdeAjustesReconstruyeLasPestanasDelInicio() {
        SettingsFormActivity ajustes = abrirAjustes();
        int pestanas = pestanas();

        boton(ajustes, R.string.accion_tipos_comprobante).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialogo = (AlertDialog) ShadowDialog.getLatestDialog();
        // Turns on Arrendamiento in the types dialog. The positive button then saves the choice
        // and sets the screen's result.
        dialogo.findViewById(R.id.arrendamientoCheckBox).performClick();
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Activity.RESULT_OK, shadowOf(ajustes).getResultCode());
        Intent resultado = shadowOf(ajustes).getResultIntent();
        // The result carries SETTINGS_UPDATE_TABS_ID under SETTINGS_UPDATE_TABS_KEY, which asks
        // main to rebuild its tabs.
        assertEquals(SettingsFormActivity.SETTINGS_UPDATE_TABS_ID, resultado.getIntExtra(SettingsFormActivity.SETTINGS_UPDATE_TABS_KEY, 0));

        // Delivers the result to main as the answer to the recorded request, so main rebuilds its
        // tabs.
        shadowOf(main).receiveResult(abierta.intent, Activity.RESULT_OK, resultado);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(pestanas + 1, pestanas());
        // The new tab appears at position 2, right after the panel and Facturas, with its title in
        // capitals.
        assertEquals("ARRENDAMIENTO", tituloDePestana(2));
    }

    // ---------------------------------------------------------------- helpers

    /** Logs in and opens the account screen from the main menu (userNameMenuItem). */
    private SettingsFormActivity abrirAjustes() {
        main = entrar();
        pulsarMenu(main, R.id.userNameMenuItem);
        abierta = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SettingsFormActivity.class.getName(), abierta.intent.getComponent().getClassName());
        return iniciar(SettingsFormActivity.class, abierta.intent);
    }

    private int pestanas() {
        // The tabs view's first child holds one view per tab, so its child count is the tab count.
        return ((ViewGroup) ((ViewGroup) main.findViewById(R.id.tabs)).getChildAt(0)).getChildCount();
    }

    private String tituloDePestana(int posicion) {
        return ((TextView) ((ViewGroup) ((ViewGroup) main.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(posicion)).getText().toString();
    }

    private static String texto(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The settings buttons have no ids: found by their text. */
    private static Button boton(Activity activity, int texto) {
        return buscar(activity.getWindow().getDecorView(), activity.getString(texto));
    }

    private static Button buscar(View vista, String texto) {
        // contentEquals compares the String with the button's CharSequence text by content.
        if (vista instanceof Button && texto.contentEquals(((Button) vista).getText())) {
            return (Button) vista;
        }
        // Depth-first in child order: the first matching button wins, and null is returned when
        // none matches.
        if (vista instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) {
                Button encontrado = buscar(((ViewGroup) vista).getChildAt(i), texto);
                if (encontrado != null) {
                    return encontrado;
                }
            }
        }
        return null;
    }
}
