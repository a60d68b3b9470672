/*
 * Drives the list of one receipt type inside MainActivity: listing, paging, search, the filter
 * dialog, pull-to-refresh, and reloads that overlap or arrive while the screen is stopped. Each
 * test logs in through entrarCon with chosen receipt-type tabs, creates its own clients and drafts
 * with the PruebaComprobantes helpers, and reads a tab's rows as strings to assert on. Tab 0 comes
 * before the receipt types, so tab 1 is the first type passed to entrarCon. The type filter lives
 * in the FGClient singleton and is cleared after each test.
 */
package com.pelmevio.facturagorila.fragment.display;

import android.content.DialogInterface;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.pelmevio.facturagorila.PruebaComprobantes;
import com.pelmevio.facturagorila.R;
import com.pelmevio.facturagorila.activity.MainActivity;
import com.pelmevio.facturagorila.data.Cliente;
import com.pelmevio.facturagorila.network.FGClient;

import org.junit.After;
import org.junit.Test;

import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The list of one receipt type. */
public class ReceiptFragmentTest extends PruebaComprobantes {

    @After
    public void sinFiltro() {
        // The filter outlives the activity, so it is reset to none here and the next test starts
        // unfiltered.
        FGClient.getInstance().setFilterReceiptbyType(null, ReceiptType.Factura);
    }

    @Test
    public void listaLosDeSuTipoConClienteFolioTotalYEstado() {
        // Tab 2 is Honorarios, the second type passed.
        MainActivity main = entrarCon(ReceiptType.Factura, ReceiptType.Honorarios);
        Cliente cliente = crearCliente(main, "Lista");
        emitir(main, ReceiptType.Honorarios, cliente, R.string.menu_emitir);
        borrador(main, cliente, "Matriz");

        // Only this test's client's rows are kept, because the account may already hold other
        // receipts.
        List<String> delCliente = filas(lista(pestana(main, 2))).stream()
                .filter(fila -> fila.startsWith(cliente.getRazonSocial())).collect(Collectors.toList());

        assertEquals(1, delCliente.size());
        // Row fields are joined by " | "; the emitted receipt must show a folio number, $116.00
        // MXN and state Creada.
        assertTrue(delCliente.get(0), delCliente.get(0).matches(".* \\| Folio \\d+ \\| .* \\| \\$116.00 MXN \\| Creada"));
    }

    @Test
    public void cargaLaSiguientePaginaAlLlegarAlFinal() {
        MainActivity main = entrarCon(ReceiptType.Donativo);
        for (int i = 0; i < 21; i++) {
            // 21 drafts are one more than a page of 20.
            guardar(main, nuevoComprobante(main, ReceiptType.Donativo), R.string.menu_guardar_borrador);
        }
        // Reloads tab 1, here Donativo, and returns its list.
        ListView donativos = recargar(main, 1);
        assertEquals(20, filas(donativos).size());

        // Scrolls half a list height at a time until the last row is visible, which is what
        // fetches the next page.
        while (donativos.getLastVisiblePosition() < donativos.getCount() - 1) {
            donativos.scrollListBy(donativos.getHeight() / 2);
        }

        // The check is more than 20 rather than exactly 21, because older donations on the account
        // count too.
        assertTrue(filas(lista(pestana(main, 1))).size() > 20);
    }

    @Test
    public void buscaPorRfcYPorNombreDelCliente() {
        MainActivity main = entrarCon(ReceiptType.Factura);
        Cliente buscado = crearCliente(main, "Buscado");
        borrador(main, buscado, "Matriz");
        borrador(main, crearCliente(main, "Otro"), "Matriz");
        Fragment facturas = pestana(main, 1);

        // Searches by RFC, then by the business name without its first four characters, so the
        // name search matches part of the name.
        buscar(main, buscado.getRFC());
        List<String> porRfc = filas(lista(facturas));
        buscar(main, buscado.getRazonSocial().substring(4));
        List<String> porNombre = filas(lista(facturas));

        assertEquals(1, porRfc.size());
        // The draft's row shows Folio 0 after the client's name.
        assertTrue(porRfc.get(0).startsWith(buscado.getRazonSocial() + " | Folio 0"));
        // Both searches must give the same single row.
        assertEquals(porRfc, porNombre);
    }

    @Test
    public void dosRecargasSeguidasListanCadaComprobanteUnaVez() throws InterruptedException {
        MainActivity main = entrarCon(ReceiptType.Factura);
        Cliente cliente = crearCliente(main, "Doble");
        borrador(main, cliente, "Matriz");
        ReceiptFragment facturas = (ReceiptFragment) pestana(main, 1);
        // Waits for the first load, so only the two reloads below are pending.
        lista(facturas);

        // As after a form closes: the second reload is sent while the first one's answer waits
        // for the main thread, and both answers arrive after it.
        facturas.reloadData();
        Thread.sleep(500);
        facturas.reloadData();
        Thread.sleep(500);
        List<String> filas = filas(lista(facturas));

        // The row must appear once, so the two answers must not both add their rows.
        assertEquals(1, filas.stream().filter(fila -> fila.startsWith(cliente.getRazonSocial())).count());
    }

    @Test
    public void unaRecargaQueLlegaFueraDeLaPantallaSeMuestraAlVolver() throws InterruptedException {
        MainActivity main = entrarCon(ReceiptType.Factura);
        Cliente cliente = crearCliente(main, "Vuelta");
        ReceiptFragment facturas = (ReceiptFragment) pestana(main, 1);
        // The list is loaded before the draft exists, so only the reload below can bring the draft
        // in.
        lista(facturas);
        borrador(main, cliente, "Matriz");

        // The user leaves for another screen while the list reloads, and its answer comes meanwhile.
        facturas.reloadData();
        Thread.sleep(500);
        // Pauses and stops, then starts and resumes the activity through its controller, as
        // leaving for another screen and coming back does.
        controlador(main).pause().stop();
        controlador(main).start().resume();

        // The row must show once the screen is back, though its answer came while the screen was
        // stopped.
        assertTrue(filas(lista(facturas)).stream().anyMatch(fila -> fila.startsWith(cliente.getRazonSocial())));
    }

    /**
     * Types into the search box in the menu item's action view, submits it as the keyboard's
     * search key does, then lets the main looper run.
     */
    private static void buscar(MainActivity main, String texto) {
        EditText caja = (EditText) menu(main).findItem(R.id.menuMenuItem).getActionView().findViewById(R.id.searchEditText);
        caja.setText(texto);
        caja.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
    }

    @Test
    public void filtraPorMesEstadoYSucursalYLimpia() {
        MainActivity main = entrarCon(ReceiptType.Factura);
        Cliente[] clientes = borradoresEnMonterreyYEnMatriz(main);
        String enMonterrey = clientes[0].getRazonSocial();
        String enMatriz = clientes[1].getRazonSocial();
        Fragment facturas = pestana(main, 1);

        // Each later filter changes one field of this one: first the month position, then the
        // state.
        String filtradas = filtrar(main, facturas, 1, "Borrador", "Sucursal Monterrey");
        String mesPasado = filtrar(main, facturas, 2, "Borrador", "Sucursal Monterrey");
        String creadas = filtrar(main, facturas, 1, "Creada", "Sucursal Monterrey");
        pulsar(main, R.string.filtrar);
        // The neutral button clears the filter.
        tocar(dialogo().getButton(DialogInterface.BUTTON_NEUTRAL));
        String todas = filas(lista(facturas)).toString();

        // Only the Monterrey draft passes the branch filter; another month or state Creada hides
        // it; clearing shows both drafts again.
        assertTrue(filtradas.contains(enMonterrey) && !filtradas.contains(enMatriz));
        assertFalse(mesPasado.contains(enMonterrey) || creadas.contains(enMonterrey));
        assertTrue(todas.contains(enMonterrey) && todas.contains(enMatriz));
    }

    @Test
    public void otroIngresoNoHeredaElFiltroDeLaSesionCerrada() {
        MainActivity main = entrarCon(ReceiptType.Factura);
        Cliente matriz = borradoresEnMonterreyYEnMatriz(main)[1];
        filtrar(main, pestana(main, 1), 1, "Borrador", "Sucursal Monterrey");
        pestana(main, 0);
        // Logs out through the menu with the Monterrey filter still set.
        menu(main).performIdentifierAction(R.id.logoutMenuItem, 0);

        // A new login must list the Matriz draft, which the old session's filter would hide.
        String filas = filas(lista(pestana(entrarCon(ReceiptType.Factura), 1))).toString();

        assertTrue(filas.contains(matriz.getRazonSocial()));
    }

    /** A draft for a new client in Sucursal Monterrey and one for another in Matriz; the two clients. */
    private Cliente[] borradoresEnMonterreyYEnMatriz(MainActivity main) {
        // Each client gets one draft in a different branch, so a client's name shows which branch
        // a row belongs to.
        Cliente monterrey = crearCliente(main, "Monterrey");
        Cliente matriz = crearCliente(main, "Matriz");
        borrador(main, monterrey, "Sucursal Monterrey");
        borrador(main, matriz, "Matriz");
        return new Cliente[]{monterrey, matriz};
    }

    /** Filters with the dialog by month (its position in the list), state and branch; the rows. */
    private String filtrar(MainActivity main, Fragment facturas, int mes, String estado, String sucursal) {
        pulsar(main, R.string.filtrar);
        AlertDialog dialogo = dialogo();
        ((Spinner) dialogo.findViewById(R.id.fechaSpinner)).setSelection(mes);
        // State and branch are chosen by their text, the month by its position.
        elegir((Spinner) dialogo.findViewById(R.id.estadoSpinner), estado);
        elegir((Spinner) dialogo.findViewById(R.id.sucursalSpinner), sucursal);
        // The positive button applies the filter; the rows come back as one string for the
        // contains checks.
        tocar(dialogo.getButton(DialogInterface.BUTTON_POSITIVE));
        return filas(lista(facturas)).toString();
    }

    @Test
    public void recargaAlJalarLaLista() {
        MainActivity main = entrarCon(ReceiptType.Factura);
        Fragment facturas = pestana(main, 1);
        Cliente cliente = crearCliente(main, "Nueva");
        borrador(main, cliente, "Matriz");
        // Before the pull, the new draft is not listed, so only the refresh can bring it in.
        assertFalse(filas(lista(pestana(main, 1))).toString().contains(cliente.getRazonSocial()));

        View lista = facturas.getView().findViewById(R.id.listView);
        long t = SystemClock.uptimeMillis();
        // A down at y 10, moves every 30 px down to 900 and an up at 900 make a downward drag long
        // enough to trigger the refresh.
        lista.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 30; y <= 900; y += 30) {
            lista.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        lista.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 100, 900, 0));
        // Lets the main looper run the refresh and handle its answer.
        idle();

        assertTrue(filas(lista(facturas)).toString().contains(cliente.getRazonSocial()));
    }
}
