package com.pelmevio.facturagorila;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.menu.MenuBuilder;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.iangclifton.android.floatlabel.FloatLabel;
import com.pelmevio.facturagorila.activity.MainActivity;
import com.pelmevio.facturagorila.fragment.display.ClientFragment;
import com.pelmevio.facturagorila.fragment.display.ConceptFragment;
import com.pelmevio.facturagorila.network.UserConfiguration;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Steps shared by the tests of the clients, concepts and expenses screens: their tabs, search box
 * and rows, the forms' save item and sub-forms, the message dialog, and data put straight into
 * the local service when a test starts from it.
 */
public abstract class PruebaCatalogos extends PruebaApp {

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in with the receipt-type question already answered. */
    protected MainActivity entrarSinPreguntar() {
        UserConfiguration.getInstance().updateAlreadyAskedReceiptTypes();
        return entrar();
    }

    /** Shows the tab of the list (after the receipt-type tabs: clients, concepts, expenses). */
    protected static <F extends Fragment> F pestana(MainActivity main, Class<F> lista) {
        int posicion = UserConfiguration.getInstance().getReceiptsTypes().size()
                + (lista == ClientFragment.class ? 1 : lista == ConceptFragment.class ? 2 : 3);
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(posicion);
        idle();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.getClass() == lista) {
                esperarLista(f);
                return lista.cast(f);
            }
        }
        throw new AssertionError("no hay " + lista.getSimpleName());
    }

    protected static ListView lista(Fragment fragmento) {
        return ((PullToRefreshListView) fragmento.getView().findViewById(R.id.listView)).getRefreshableView();
    }

    /** The list's own rows, without the pull-to-refresh header and footer. */
    protected static ListAdapter filas(Fragment fragmento) {
        return ((HeaderViewListAdapter) lista(fragmento).getAdapter()).getWrappedAdapter();
    }

    /** Row i as the adapter builds it, with the listeners the program sets on it. */
    protected static View fila(ListAdapter filas, int i) {
        return filas.getView(i, null, null);
    }

    protected static void esperarLista(final Fragment fragmento) {
        esperar(new Callable<Boolean>() {
            public Boolean call() {
                return fragmento.getView().findViewById(R.id.loadingView).getVisibility() == View.GONE
                        && lista(fragmento).getAdapter() != null;
            }
        });
    }

    /** Scrolls to the last row, which asks for the next page. */
    protected static void desplazarAlFinal(Fragment fragmento) {
        lista(fragmento).setSelection(filas(fragmento).getCount());
        idle();
        esperarLista(fragmento);
    }

    /**
     * Types in the tab's search box (the action view of the display menu's menuMenuItem) and searches,
     * once a pending reload is answered: a search would share its cache key and its answer.
     */
    protected static void buscar(MainActivity main, Fragment fragmento, String texto) {
        esperarLista(fragmento);
        EditText caja = (EditText) shadowOf(main).getOptionsMenu().findItem(R.id.menuMenuItem)
                .getActionView().findViewById(R.id.searchEditText);
        caja.setText(texto);
        caja.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        esperarLista(fragmento);
    }

    protected static void pulsarMenu(Activity activity, int id) {
        shadowOf(activity).getOptionsMenu().performIdentifierAction(id, 0);
        idle();
    }

    /** Taps the button that shows the text. */
    protected static void pulsar(Activity activity, int textoId) {
        ArrayList<View> vistas = new ArrayList<View>();
        activity.getWindow().getDecorView().findViewsWithText(vistas, activity.getString(textoId), View.FIND_VIEWS_WITH_TEXT);
        vistas.get(0).performClick();
        idle();
    }

    /** Starts the screen the activity asked for, as Android would. */
    protected <A extends Activity> A abrir(Activity desde, Class<A> clase, int codigo) {
        ShadowActivity.IntentForResult pedido = shadowOf(desde).getNextStartedActivityForResult();
        assertEquals(clase.getName(), pedido.intent.getComponent().getClassName());
        assertEquals(codigo, pedido.requestCode);
        return iniciar(clase, pedido.intent);
    }

    /** The finished screen's result, back to the one that started it. */
    protected static void devolver(Activity hija, Activity padre) {
        assertEquals(Activity.RESULT_OK, shadowOf(hija).getResultCode());
        shadowOf(padre).receiveResult(hija.getIntent(), Activity.RESULT_OK, shadowOf(hija).getResultIntent());
        idle();
    }

    protected static void escribir(Activity activity, int id, String texto) {
        ((FloatLabel) activity.findViewById(id)).getEditText().setText(texto);
    }

    protected static String campo(Activity activity, int id) {
        return ((FloatLabel) activity.findViewById(id)).getEditText().getText().toString();
    }

    protected static String texto(View vista, int id) {
        return ((TextView) vista.findViewById(id)).getText().toString();
    }

    /** Clicks the form_base item (onSaveClick) as the menu does; returns the dialog shown before. */
    protected static Dialog guardar(Activity form) {
        Dialog antes = ShadowDialog.getLatestDialog();
        Menu menu = shadowOf(form).getOptionsMenu();
        ((MenuBuilder) menu).performItemAction(menu.getItem(0), 0);
        return antes;
    }

    /** Waits for a dialog other than the one given and returns its message. */
    protected static String mensaje(final Dialog antes) {
        esperar(new Callable<Boolean>() {
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                return d != null && d != antes && d.isShowing();
            }
        });
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Saves, accepts the success message and hands the form's result to the screen that opened it. */
    protected static void guardarYCerrar(Activity form, Activity padre) {
        assertEquals(padre.getString(R.string.guardado_exitoso), mensaje(guardar(form)));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        devolver(form, padre);
    }

    /** Puts an item straight into the service (POST recurso/). */
    protected static void sembrar(String recurso, String json) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(System.getProperty("facturagorila.servicio") + recurso + "/").openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        String login = USUARIO + ":" + CONTRASENA;
        http.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(login.getBytes(StandardCharsets.UTF_8)));
        try (OutputStream salida = http.getOutputStream()) {
            salida.write(json.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, http.getResponseCode());
    }
}
