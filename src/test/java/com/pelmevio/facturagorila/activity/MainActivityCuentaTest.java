/*
 * Tests the main screen's account behavior against the local billing service. It covers form
 * login, a wrong password clearing the saved login, the saved login on start, the register and
 * recover links, logout, reload after credits, the first-run receipt-type dialog, and one view per
 * tab. Each test starts through PruebaApp's iniciarApp or entrar; login and reload finish
 * asynchronously, so tests wait on FGClient's user through esperar. Static helpers type
 * credentials, read tab titles, click menu items as the framework does, and call the service over
 * HTTP with Basic auth, which abonarFolios uses to credit folios.
 */
package com.pelmevio.facturagorila.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.iangclifton.android.floatlabel.FloatLabel;
import com.pelmevio.facturagorila.PruebaApp;
import com.pelmevio.facturagorila.R;
import com.pelmevio.facturagorila.fragment.display.ReceiptType;
import com.pelmevio.facturagorila.network.FGClient;
import com.pelmevio.facturagorila.network.UserConfiguration;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Scanner;

import servicio.ServicioFacturacion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's account tasks: log in, register / recover, log out, reload, receipt types. */
public class MainActivityCuentaTest extends PruebaApp {

    @Test
    public void iniciaSesionConElFormulario() {
        MainActivity main = iniciarApp();

        ingresar(main, CONTRASENA);
        // Login answers asynchronously, so the checks wait until FGClient holds a user.
        esperar(() -> FGClient.getInstance().getUser() != null);

        assertEquals(View.GONE, main.findViewById(R.id.loginFrameLayout).getVisibility());
        assertEquals("Comercializadora Ejemplo S.A. de C.V.", FGClient.getInstance().getUser().getNombreDeUsuario());
        assertTrue(UserConfiguration.getInstance().existLogin());
    }

    @Test
    public void contrasenaIncorrectaBorraElIngresoGuardado() {
        MainActivity main = iniciarApp();

        ingresar(main, "Otra1234");
        // Any dialog ends the wait; its message must then be the invalid-user text.
        esperar(() -> ShadowDialog.getLatestDialog() != null);

        TextView mensaje = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(main.getString(R.string.usuario_invalido), mensaje.getText().toString());
        assertNull(FGClient.getInstance().getUser());
        assertEquals(View.VISIBLE, main.findViewById(R.id.loginFrameLayout).getVisibility());
        // Points UserConfiguration at the test application again before reading back the stored
        // login and user name.
        UserConfiguration.getInstance().setContext(app);
        assertFalse(UserConfiguration.getInstance().existLogin());
        assertEquals("", UserConfiguration.getInstance().getUserName());
    }

    @Test
    public void entraAlAbrirConElIngresoGuardado() {
        MainActivity main = entrar();

        assertEquals(View.GONE, main.findViewById(R.id.loginFrameLayout).getVisibility());
        // The folio counter must show the available invoices of the user that entrar logged in.
        assertEquals(String.valueOf(FGClient.getInstance().getUser().getFacturasDisponibles()),
                ((TextView) main.findViewById(R.id.facturasTextView)).getText().toString());
    }

    @Test
    public void registrarseYRecuperarAbrenSuPagina() {
        MainActivity main = iniciarApp();

        main.findViewById(R.id.registrarButton).performClick();
        // Each click is followed at once by taking the next started intent, so the two intents are
        // read in click order and cannot be swapped.
        Intent registro = shadowOf(main).getNextStartedActivity();
        main.findViewById(R.id.recuperarButton).performClick();
        Intent recuperar = shadowOf(main).getNextStartedActivity();

        assertEquals(Intent.ACTION_VIEW, registro.getAction());
        assertEquals(main.getString(R.string.registrar_url), registro.getDataString());
        assertEquals(Intent.ACTION_VIEW, recuperar.getAction());
        assertEquals(main.getString(R.string.recuperar_url), recuperar.getDataString());
    }

    @Test
    public void cerrarSesionVuelveAlIngreso() {
        MainActivity main = iniciarApp();
        ingresar(main, CONTRASENA);
        esperar(() -> FGClient.getInstance().getUser() != null);

        pulsarMenu(main, R.id.logoutMenuItem);

        assertEquals(View.VISIBLE, main.findViewById(R.id.loginFrameLayout).getVisibility());
        // After logout the password field is empty but the user name stays, and the logout item is
        // hidden.
        assertEquals("", texto(main, R.id.passwordEditText));
        assertEquals(USUARIO, texto(main, R.id.usernameEditText));
        assertNull(FGClient.getInstance().getUser());
        assertFalse(UserConfiguration.getInstance().existLogin());
        assertFalse(shadowOf(main).getOptionsMenu().findItem(R.id.logoutMenuItem).isVisible());
    }

    @Test
    public void recargarTraeElUsuarioYElTableroNuevos() {
        MainActivity main = entrar();
        int antes = FGClient.getInstance().getUser().getFacturasDisponibles();
        // Credits 6 folios outside the app, so only a fresh fetch after reload can show antes + 6;
        // for example, 10 before must become 16.
        abonarFolios(6);

        pulsarMenu(main, R.id.reloadMenuItem);
        esperar(() -> FGClient.getInstance().getUser().getFacturasDisponibles() == antes + 6);

        assertEquals(String.valueOf(antes + 6), ((TextView) main.findViewById(R.id.facturasTextView)).getText().toString());
    }

    @Test
    public void elPrimerIngresoPideLosTiposYReconstruyeLasPestanas() {
        MainActivity main = entrar();
        // No already-asked flag is set before entrar, so the receipt-type question must be showing
        // as a DialogFragment under this tag.
        DialogFragment pregunta = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("ReceiptTypeDialogFragment");
        assertNotNull(pregunta);
        Dialog dialogo = pregunta.getDialog();

        dialogo.findViewById(R.id.honorarioCheckBox).performClick();
        dialogo.findViewById(R.id.notaCheckBox).performClick();
        ((AlertDialog) dialogo).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Ticking Honorarios and Nota de crédito and accepting gives INICIO, FACTURA, HONORARIOS,
        // NOTA DE CRÉDITO, then the clients, concepts and expenses lists, 7 tabs in all.
        assertEquals(Arrays.asList("INICIO", "FACTURA", "HONORARIOS", "NOTA DE CRÉDITO"), titulosDePestanas(main).subList(0, 4));
        assertEquals(7, titulosDePestanas(main).size());
        List<String> agregar = new ArrayList<String>();
        Menu submenu = shadowOf(main).getOptionsMenu().findItem(R.id.addMenuItem).getSubMenu();
        for (int i = 0; i < submenu.size(); i++) {
            agregar.add(submenu.getItem(i).getTitle().toString());
        }
        // The add submenu must offer the three chosen types and leave out Donativo, which was not
        // ticked.
        assertTrue(agregar.toString(), agregar.containsAll(Arrays.asList(ReceiptType.Honorarios.titleByType(main),
                ReceiptType.NotaCredito.titleByType(main), ReceiptType.Factura.titleByType(main))));
        assertFalse(agregar.contains(ReceiptType.Donativo.titleByType(main)));
        assertTrue(UserConfiguration.getInstance().getAlreadyAskedReceiptTypes());
    }

    @Test
    public void cadaPestanaMuestraSuPantalla() {
        UserConfiguration.getInstance().changeReceiptTypes(Arrays.asList(ReceiptType.values()));
        MainActivity main = entrar();
        int pestanas = main.mSectionsPagerAdapter.getCount();
        // With every ReceiptType turned on, the pager must have 10 pages.
        assertEquals(10, pestanas);

        for (int i = 0; i < pestanas; i++) {
            // Visits each page in turn; idling lets the pager attach that page's fragment before
            // its view and title are checked.
            main.mViewPager.setCurrentItem(i);
            shadowOf(Looper.getMainLooper()).idle();
            assertNotNull("pestaña " + i, main.mSectionsPagerAdapter.getRegisteredFragment(i).getView());
            assertNotNull("título " + i, main.mSectionsPagerAdapter.getPageTitle(i));
        }
    }

    // ---------------------------------------------------------------- helpers shared by the account tests

    private static void ingresar(MainActivity main, String contrasena) {
        ((FloatLabel) main.findViewById(R.id.usernameEditText)).getEditText().setText(USUARIO);
        ((FloatLabel) main.findViewById(R.id.passwordEditText)).getEditText().setText(contrasena);
        main.findViewById(R.id.loginButton).performClick();
    }

    private static String texto(MainActivity main, int id) {
        return ((FloatLabel) main.findViewById(id)).getEditText().getText().toString();
    }

    /** The tab titles as the tab strip shows them. */
    private static List<String> titulosDePestanas(MainActivity main) {
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.tabs)).getChildAt(0);
        List<String> titulos = new ArrayList<String>();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            titulos.add(((TextView) tabs.getChildAt(i)).getText().toString());
        }
        return titulos;
    }

    /** Clicks an item of the main menu as the framework does (its click listener first). */
    public static void pulsarMenu(MainActivity main, int id) {
        // Idles first so pending menu updates have run, checks that the item is visible, and
        // asserts that performIdentifierAction reports the click as handled.
        shadowOf(Looper.getMainLooper()).idle();
        MenuItem item = shadowOf(main).getOptionsMenu().findItem(id);
        assertTrue(item.isVisible());
        assertTrue(shadowOf(main).getOptionsMenu().performIdentifierAction(id, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Credits the account on the service as a redeemed store purchase does (POST ipn/). */
    public static void abonarFolios(int folios) {
        // The test-only purchase flag is raised for this single call and lowered in finally, so a
        // failing request does not leave it set for later tests. The product key follows the count
        // (6 gives "mns_f6"), and nanoTime makes each transaction id new.
        ServicioFacturacion.comprasVerificadasParaPruebas = true;
        try {
            servicio("POST", "ipn/", "{\"productKey\":\"mns_f" + folios + "\",\"transactionId\":\"prueba-" + System.nanoTime() + "\"}");
        } finally {
            ServicioFacturacion.comprasVerificadasParaPruebas = false;
        }
    }

    /** One call to the local service with the account's login, outside the app. */
    public static JsonObject servicio(String metodo, String ruta, String cuerpo) {
        try {
            // The URL is FGClient.kServiceURL plus the route. A null body sends neither a body nor
            // a content type.
            HttpURLConnection http = (HttpURLConnection) new URL(FGClient.kServiceURL + ruta).openConnection();
            http.setRequestMethod(metodo);
            http.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(
                    (USUARIO + ":" + CONTRASENA).getBytes(StandardCharsets.UTF_8)));
            if (cuerpo != null) {
                http.setDoOutput(true);
                http.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream salida = http.getOutputStream()) {
                    salida.write(cuerpo.getBytes(StandardCharsets.UTF_8));
                }
            }
            // Any status other than 200 fails the test. The delimiter \A makes Scanner return the
            // whole stream in one token, which is parsed as a JSON object.
            assertEquals(200, http.getResponseCode());
            try (InputStream entrada = http.getInputStream(); Scanner s = new Scanner(entrada, "UTF-8")) {
                return JsonParser.parseString(s.useDelimiter("\\A").next()).getAsJsonObject();
            }
        } catch (IOException e) {
            // IO errors become unchecked exceptions, so callers need no throws clause.
            throw new RuntimeException(e);
        }
    }
}
