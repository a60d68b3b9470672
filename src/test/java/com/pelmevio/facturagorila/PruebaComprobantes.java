/*
 * Drives receipt tests through the app's own screens. It builds the options menu the way the
 * window does and invokes items, starts the activity the app asked for from the intent it
 * recorded, and hands each child's result back to its parent with devolver. Higher steps such as
 * crearCliente, crearConcepto, agregarConcepto and guardar chain these calls, idling the main
 * looper or waiting on a condition through esperar between steps. The instance field visto
 * remembers the last dialog read, so each dialogo call waits for a newer one. Tab helpers move the
 * pager one page at a time and let each list finish loading, and list helpers flatten every row
 * into its texts joined by " | ".
 */
package com.pelmevio.facturagorila;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuItemImpl;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AutoCompleteTextView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.iangclifton.android.floatlabel.FloatLabel;
import com.pelmevio.facturagorila.activity.MainActivity;
import com.pelmevio.facturagorila.activity.form.ClientFormActivity;
import com.pelmevio.facturagorila.activity.form.ConceptFormActivity;
import com.pelmevio.facturagorila.activity.form.ConceptoSubFormActivity;
import com.pelmevio.facturagorila.activity.form.FormBaseActivity;
import com.pelmevio.facturagorila.activity.form.LegalAddressSubFormActivity;
import com.pelmevio.facturagorila.activity.form.ReceiptFormActivity;
import com.pelmevio.facturagorila.data.Cliente;
import com.pelmevio.facturagorila.data.Concepto;
import com.pelmevio.facturagorila.data.Usuario;
import com.pelmevio.facturagorila.fragment.display.ReceiptType;
import com.pelmevio.facturagorila.network.FGClient;
import com.pelmevio.facturagorila.network.UserConfiguration;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Steps of the receipt tasks, through the app's own screens: menus built and clicked as the window
 * does, screens started from the intents the app sends, results handed back to who asked for them.
 */
public abstract class PruebaComprobantes extends PruebaApp {

    /**
     * Last dialog returned by dialogo, so a later call waits for a different one and a message
     * already accepted is never read twice. It starts null, so the first call accepts any showing
     * dialog, and the null check short-circuits before isShowing runs.
     */
    private Dialog visto;

    /** Unique in this run: the service is shared. */
    protected static String unico() {
        // Clearing the sign bit keeps the value non-negative, then it is written in base 36 and
        // upper-cased; for example, a nanoTime of 46655 gives "ZZZ".
        return Long.toString(System.nanoTime() & Long.MAX_VALUE, 36).toUpperCase();
    }

    /** Logs in with these receipt types turned on, in this tab order. */
    protected MainActivity entrarCon(ReceiptType... tipos) {
        // The types are stored before entrar runs, so the main screen starts with exactly these
        // types turned on.
        UserConfiguration.getInstance().changeReceiptTypes(Arrays.asList(tipos));
        return entrar();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The options menu as the window builds it, with the visible fragments' items. */
    protected static Menu menu(Activity activity) {
        // A fresh MenuBuilder is filled by onCreatePanelMenu and then by onPreparePanel, the same
        // two calls the window makes. Items that the activity or its fragments add in the first
        // call, or hide in the second, come out as the user would see them.
        MenuBuilder menu = new MenuBuilder(activity);
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        return menu;
    }

    protected static MenuItem item(Menu menu, String titulo) {
        MenuItem encontrado = null;
        // Depth-first search: the loop stops at the first visible item with the title, and a
        // visible item with a submenu is searched before its siblings. Hidden items and their
        // submenus are skipped, and the result is null when nothing matches.
        for (int i = 0; i < menu.size() && encontrado == null; i++) {
            MenuItem item = menu.getItem(i);
            if (item.isVisible() && titulo.contentEquals(item.getTitle())) {
                encontrado = item;
            } else if (item.isVisible() && item.hasSubMenu()) {
                encontrado = item(item.getSubMenu(), titulo);
            }
        }
        return encontrado;
    }

    /** Clicks the item as the window does: its listener or android:onClick handler. */
    protected static void pulsar(Activity activity, String titulo) {
        MenuItem item = item(menu(activity), titulo);
        assertNotNull("no hay " + titulo + " en el menú", item);
        ((MenuItemImpl) item).invoke();
        idle();
    }

    protected static void pulsar(Activity activity, int tituloId) {
        pulsar(activity, activity.getString(tituloId));
    }

    protected static void tocar(View view) {
        view.performClick();
        idle();
    }

    protected static void escribir(Activity activity, int id, String texto) {
        ((FloatLabel) activity.findViewById(id)).getEditText().setText(texto);
        // Idling after setText lets any work the form posts in response to the new text finish
        // before the next step reads it.
        idle();
    }

    protected static String texto(Activity activity, int id) {
        View view = activity.findViewById(id);
        // A FloatLabel field gives the text of its inner EditText; any other view is flattened
        // with textos.
        return view instanceof FloatLabel ? ((FloatLabel) view).getEditText().getText().toString() : textos(view);
    }

    protected static void elegir(Spinner spinner, String etiqueta) {
        // Selects the first item whose toString equals the label. An absent label fails the test
        // instead of leaving the previous selection in place.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (etiqueta.equals(spinner.getItemAtPosition(i).toString())) {
                spinner.setSelection(i);
                idle();
                return;
            }
        }
        throw new AssertionError("no hay " + etiqueta + " para elegir");
    }

    protected static void elegir(Activity activity, int id, String etiqueta) {
        elegir((Spinner) activity.findViewById(id), etiqueta);
    }

    protected static String elegido(Activity activity, int id) {
        return ((Spinner) activity.findViewById(id)).getSelectedItem().toString();
    }

    /** Starts the screen the app asked for, with the intent it sent. */
    protected <A extends Activity> A abrir(Activity desde, Class<A> clase) {
        // Pops the request from Robolectric's for-result queue and the same intent from the plain
        // started queue, and checks that both agree. The next abrir then sees the next request in
        // each queue.
        ShadowActivity.IntentForResult pedido = shadowOf(desde).getNextStartedActivityForResult();
        assertNotNull("no se abrió " + clase.getSimpleName(), pedido);
        assertEquals(pedido.intent, shadowOf(desde).getNextStartedActivity());
        assertEquals(clase.getName(), pedido.intent.getComponent().getClassName());
        return iniciar(clase, pedido.intent);
    }

    protected static void devolver(Activity padre, Activity hijo) {
        // Passes along the child's own result code and data, whatever they are, and uses the
        // child's starting intent to identify the request. Idling then runs the parent's handling
        // of the result.
        shadowOf(padre).receiveResult(hijo.getIntent(), shadowOf(hijo).getResultCode(), shadowOf(hijo).getResultIntent());
        idle();
    }

    protected AlertDialog dialogo() {
        esperar(() -> ShadowDialog.getLatestDialog() != visto && ShadowDialog.getLatestDialog().isShowing());
        visto = ShadowDialog.getLatestDialog();
        return (AlertDialog) visto;
    }

    protected String aceptarMensaje() {
        AlertDialog dialogo = dialogo();
        // The message is read before the positive button is tapped, because the tap hands control
        // back to the app's follow-up.
        String mensaje = textos(dialogo.findViewById(android.R.id.message));
        tocar(dialogo.getButton(DialogInterface.BUTTON_POSITIVE));
        return mensaje;
    }

    // ------------------------------------------------------------ tabs and lists

    /** Swipes tab by tab, letting each list load (so none is asked for twice at once); the tab's fragment. */
    protected static Fragment pestana(MainActivity main, int posicion) {
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        // Steps one page toward posicion (signum gives +1 or -1). After each step it calls lista
        // on every fragment that has a loadingView, only so that the call waits for that load to
        // end. Going from 0 to 3 stops at pages 1 and 2 along the way.
        while (pager.getCurrentItem() != posicion) {
            pager.setCurrentItem(pager.getCurrentItem() + Integer.signum(posicion - pager.getCurrentItem()));
            idle();
            for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
                if (fragment.getView() != null && fragment.getView().findViewById(R.id.loadingView) != null) {
                    lista(fragment);
                }
            }
        }
        // The page shown is the fragment marked user-visible; if none is, the test fails.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment.getUserVisibleHint()) {
                return fragment;
            }
        }
        throw new AssertionError("no hay pestaña " + posicion);
    }

    protected static ListView lista(Fragment fragment) {
        View raiz = fragment.getView();
        // The list is handed out only once the loading overlay is GONE, so callers read finished
        // data.
        esperar(() -> raiz.findViewById(R.id.loadingView).getVisibility() == View.GONE);
        return ((PullToRefreshListView) raiz.findViewById(R.id.listView)).getRefreshableView();
    }

    protected static ListView recargar(MainActivity main, int posicion) {
        Fragment fragment = pestana(main, posicion);
        // The reload item is taken from the menu built while this tab is current.
        pulsar(main, R.string.menu_recargar);
        return lista(fragment);
    }

    /** The rows as shown, each its texts joined by " | ". */
    protected static List<String> filas(ListView lista) {
        List<String> filas = new ArrayList<String>();
        for (View fila : vistas(lista)) {
            filas.add(textos(fila));
        }
        return filas;
    }

    protected static View fila(ListView lista, String texto) {
        for (View fila : vistas(lista)) {
            // contains matches any substring of the joined row text, so the first row that
            // mentions the text anywhere is returned.
            if (textos(fila).contains(texto)) {
                return fila;
            }
        }
        throw new AssertionError("ninguna fila muestra " + texto);
    }

    private static List<View> vistas(ListView lista) {
        // Unwraps the pull-to-refresh header/footer adapter when present. Each row is built fresh
        // by getView with no recycled view, so rows reflect the adapter's data, including rows
        // scrolled off screen. A null adapter gives an empty list.
        ListAdapter adapter = lista.getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        List<View> vistas = new ArrayList<View>();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            vistas.add(adapter.getView(i, null, lista));
        }
        return vistas;
    }

    protected static String textos(View vista) {
        // A TextView, buttons included, returns its own text. A group recurses into its children
        // and puts " | " only between non-empty parts: children "A", "" and "B" give "A | B". Any
        // other view gives "".
        if (vista instanceof TextView) {
            return ((TextView) vista).getText().toString();
        }
        StringBuilder textos = new StringBuilder();
        for (int i = 0; vista instanceof ViewGroup && i < ((ViewGroup) vista).getChildCount(); i++) {
            String texto = textos(((ViewGroup) vista).getChildAt(i));
            textos.append(textos.length() > 0 && texto.length() > 0 ? " | " : "").append(texto);
        }
        return textos.toString();
    }

    // ------------------------------------------------------------ things made through the app

    /** A client with one address, made from the main menu. */
    protected Cliente crearCliente(MainActivity main, String nombre) {
        // The RFC, the name and the email carry unico(), so records from repeated runs against the
        // shared service do not collide.
        String rfc = "RFC" + unico();
        pestana(main, 0);
        pulsar(main, R.string.menu_cliente);
        ClientFormActivity form = abrir(main, ClientFormActivity.class);
        escribir(form, R.id.rfcEditText, rfc);
        escribir(form, R.id.nombreEditText, nombre + " " + unico());
        escribir(form, R.id.emailEditText, rfc.toLowerCase() + "@cliente.mx");
        ArrayList<View> agregar = new ArrayList<View>();
        // The add-address control is found by its label and opens the address sub-form; its result
        // goes back to the client form before the client itself is saved.
        form.getWindow().getDecorView().findViewsWithText(agregar, form.getString(R.string.accion_agregar_direccion), View.FIND_VIEWS_WITH_TEXT);
        tocar(agregar.get(0));
        LegalAddressSubFormActivity direccion = abrir(form, LegalAddressSubFormActivity.class);
        escribir(direccion, R.id.calleEditText, "Calle " + rfc);
        pulsar(direccion, R.string.guardar);
        devolver(form, direccion);
        pulsar(form, R.string.guardar);
        aceptarMensaje();
        devolver(main, form);
        // The client returned is parsed from the JSON that the form put in its result under
        // FORM_DATA_RESULT, so it is what the form sent back rather than the typed values.
        return new Gson().fromJson(shadowOf(form).getResultIntent().getStringExtra(FormBaseActivity.FORM_DATA_RESULT), Cliente.class);
    }

    /** A concept with the taxes at these positions of the account's list, from the main menu; its key. */
    protected String crearConcepto(MainActivity main, String precio, int... impuestos) {
        String clave = "K" + unico();
        pestana(main, 0);
        pulsar(main, R.string.menu_concepto);
        ConceptFormActivity form = abrir(main, ConceptFormActivity.class);
        escribir(form, R.id.claveEditText, clave);
        escribir(form, R.id.descripcionEditText, "Concepto " + clave);
        escribir(form, R.id.precioEditText, precio);
        // Each index taps that child of impuestosLayout; crearConcepto(main, "100", 0) taps only
        // the first tax row.
        for (int impuesto : impuestos) {
            tocar(((LinearLayout) form.findViewById(R.id.impuestosLayout)).getChildAt(impuesto));
        }
        pulsar(form, R.string.guardar);
        aceptarMensaje();
        devolver(main, form);
        return clave;
    }

    protected ReceiptFormActivity nuevoComprobante(MainActivity main, ReceiptType tipo) {
        pestana(main, 0);
        // From the first tab, taps the menu item titled with the type's name, found in the add
        // submenu by the recursive search.
        pulsar(main, tipo.titleByType(main));
        return abrir(main, ReceiptFormActivity.class);
    }

    /** Types in the client box and taps the first suggestion. */
    protected static void elegirCliente(ReceiptFormActivity form, String busqueda) {
        AutoCompleteTextView cliente = (AutoCompleteTextView) form.findViewById(R.id.clienteAutoCompleteTextView);
        cliente.setText(busqueda);
        // Suggestions load asynchronously, so this waits until the adapter has results for the
        // typed text. It then opens the dropdown and clicks position 0 in the application's latest
        // popup window.
        esperar(() -> cliente.getAdapter() != null && cliente.getAdapter().getCount() > 0);
        cliente.showDropDown();
        idle();
        ListView sugerencias = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        sugerencias.performItemClick(sugerencias.getAdapter().getView(0, null, sugerencias), 0, 0);
        idle();
    }

    protected void agregarConcepto(ReceiptFormActivity form, String clave, String cantidad) {
        tocar(form.findViewById(R.id.agregarButton));
        ConceptoSubFormActivity linea = abrir(form, ConceptoSubFormActivity.class);
        Spinner conceptos = (Spinner) linea.findViewById(R.id.conceptoSpinner);
        // The concept spinner fills asynchronously. The loop selects the item with the matching
        // key, a later match would override an earlier one, and with no match the spinner's
        // existing selection stays.
        esperar(() -> conceptos.getAdapter() != null);
        for (int i = 0; i < conceptos.getCount(); i++) {
            if (clave.equals(((Concepto) conceptos.getItemAtPosition(i)).getClave())) {
                conceptos.setSelection(i);
            }
        }
        idle();
        escribir(linea, R.id.cantidadEditText, cantidad);
        pulsar(linea, R.string.guardar);
        devolver(form, linea);
    }

    /** Saves with the menu item and accepts the message; the form closes and the user reloads. */
    protected String guardar(MainActivity main, ReceiptFormActivity form, int menuItem) {
        pulsar(form, menuItem);
        String mensaje = aceptarMensaje();
        // The current user object is kept before the result goes back to main. The wait compares
        // references, so it ends only once FGClient holds a newly fetched user after the save.
        Usuario antes = FGClient.getInstance().getUser();
        devolver(main, form);
        esperar(() -> FGClient.getInstance().getUser() != antes);
        return mensaje;
    }

    protected void borrador(MainActivity main, Cliente cliente, String sucursal) {
        // A Factura draft with only the client and the branch chosen, saved with the draft menu
        // item.
        ReceiptFormActivity form = nuevoComprobante(main, ReceiptType.Factura);
        elegirCliente(form, cliente.getRFC());
        elegir(form, R.id.sucursalSpinner, sucursal);
        guardar(main, form, R.string.menu_guardar_borrador);
    }

    /** Issues a receipt of $116.00 to the client (a line of 100 with IVA) with the menu item; the message. */
    protected String emitir(MainActivity main, ReceiptType tipo, Cliente cliente, int menuItem) {
        // The concept costs 100 with the tax at position 0, the IVA of the doc comment; one unit
        // at 16% gives 116.00.
        String clave = crearConcepto(main, "100", 0);
        ReceiptFormActivity form = nuevoComprobante(main, tipo);
        elegirCliente(form, cliente.getRFC());
        agregarConcepto(form, clave, "1");
        return guardar(main, form, menuItem);
    }

    /** Opens the client's receipt from its tab, once the form has fetched the client and lifted its overlay. */
    protected ReceiptFormActivity abrirComprobante(MainActivity main, int pestana, Cliente cliente) {
        // Reloads the tab, then taps the first row whose text contains the client's business name.
        tocar(fila(recargar(main, pestana), cliente.getRazonSocial()));
        ReceiptFormActivity form = abrir(main, ReceiptFormActivity.class);
        // The form's overlay stays up until the client is fetched, so the form is returned only
        // after esperaVisible reports it gone.
        esperar(() -> !esperaVisible(form));
        return form;
    }

    /** Issues a Factura of $116.00 to a new client and opens it from its list. */
    protected ReceiptFormActivity emitidoAbierto(MainActivity main) {
        Cliente cliente = crearCliente(main, "Emitido");
        emitir(main, ReceiptType.Factura, cliente, R.string.menu_emitir);
        // Tab 1 is the first tab after INICIO; here it is expected to hold the Factura list.
        return abrirComprobante(main, 1, cliente);
    }
}
