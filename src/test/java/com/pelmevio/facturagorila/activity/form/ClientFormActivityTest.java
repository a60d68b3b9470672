/*
 * Exercises ClientFormActivity from the main screen: adding a client with two addresses, editing a
 * seeded client's name and one address while deleting another, keeping the loading overlay across
 * recreation, and showing the service's message for a client without an RFC. Addresses are edited
 * in LegalAddressSubFormActivity and handed back to the form with devolver. Saved clients are
 * found again by searching the client tab for their RFC and opening the single match. Each RFC
 * contains System.nanoTime(), so each run searches only for its own client.
 */
package com.pelmevio.facturagorila.activity.form;

import android.widget.ListAdapter;
import android.widget.ListView;

import com.pelmevio.facturagorila.PruebaCatalogos;
import com.pelmevio.facturagorila.R;
import com.pelmevio.facturagorila.activity.MainActivity;
import com.pelmevio.facturagorila.fragment.display.ClientFragment;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ClientFormActivityTest extends PruebaCatalogos {

    /**
     * The adapter is looked up on every call rather than kept, so counts and rows reflect the list
     * after each add, edit or delete.
     */
    private static ListAdapter direcciones(ClientFormActivity form) {
        return ((ListView) form.findViewById(R.id.direccionesListView)).getAdapter();
    }

    private static void assertDireccion(String inicio, String cp, ListAdapter direcciones, int i) {
        String direccion = texto(fila(direcciones, i), R.id.direccionTextView);
        // The address text doubles as the failure message so a mismatch shows the whole line; it
        // must start with the street part and contain the postal code part anywhere.
        assertTrue(direccion, direccion.startsWith(inicio) && direccion.contains(cp));
    }

    private ClientFormActivity abrirCliente(MainActivity main, ClientFragment clientes, String rfc) {
        buscar(main, clientes, rfc);
        // The search must match exactly one client before its row is opened, so a duplicate RFC
        // fails here instead of opening the wrong client.
        assertEquals(1, filas(clientes).getCount());
        fila(filas(clientes), 0).performClick();
        return abrir(main, ClientFormActivity.class, 20);
    }

    private void agregarDireccion(ClientFormActivity form, String calle, String cp) {
        // Every address added here gets exterior number 12 and colonia Centro, which is why
        // expected lines start like "Morelos #12 ".
        pulsar(form, R.string.accion_agregar_direccion);
        LegalAddressSubFormActivity sub = abrir(form, LegalAddressSubFormActivity.class, 10);
        escribir(sub, R.id.calleEditText, calle);
        escribir(sub, R.id.numeroExteriorEditText, "12");
        escribir(sub, R.id.coloniaEditText, "Centro");
        escribir(sub, R.id.cpEditText, cp);
        guardar(sub);
        devolver(sub, form);
    }

    @Test
    public void altaConDosDireccionesDesdeElMenu() {
        String rfc = "ALT" + System.nanoTime();
        MainActivity main = entrarSinPreguntar();
        pulsarMenu(main, R.id.clienteMenuItem);
        ClientFormActivity form = abrir(main, ClientFormActivity.class, 20);
        escribir(form, R.id.rfcEditText, rfc);
        escribir(form, R.id.nombreEditText, "Abarrotes Alta");
        escribir(form, R.id.emailEditText, "alta@ejemplo.mx");
        agregarDireccion(form, "Hidalgo", "37000");
        agregarDireccion(form, "Morelos", "20000");
        assertEquals(2, direcciones(form).getCount());
        // Index 1 holds the second address entered, so a new address is expected at the end of the
        // list.
        assertDireccion("Morelos #12 ", "C.P. 20000", direcciones(form), 1);

        guardarYCerrar(form, main);

        ClientFragment clientes = pestana(main, ClientFragment.class);
        ClientFormActivity guardado = abrirCliente(main, clientes, rfc);
        assertEquals("Abarrotes Alta", campo(guardado, R.id.nombreEditText));
        assertEquals(2, direcciones(guardado).getCount());
        // After reloading, Hidalgo is still first, so the saved order must match the order of
        // entry.
        assertDireccion("Hidalgo #12 ", "C.P. 37000", direcciones(guardado), 0);
    }

    @Test
    public void edicionDeUnCampoYDeUnaDireccionYBorradoDeOtra() throws Exception {
        String rfc = "EDI" + System.nanoTime();
        // The seeded addresses have no exterior number, so the edited one is expected as "Zaragoza
        // " with no "#12".
        sembrar("Clientes", "{\"RFC\":\"" + rfc + "\",\"RazonSocial\":\"Papeleria Vieja\",\"Direcciones\":["
                + "{\"Calle\":\"Juarez\",\"CodigoPostal\":37000},{\"Calle\":\"Allende\",\"CodigoPostal\":37100}]}");
        MainActivity main = entrarSinPreguntar();
        ClientFragment clientes = pestana(main, ClientFragment.class);
        ClientFormActivity form = abrirCliente(main, clientes, rfc);
        escribir(form, R.id.nombreEditText, "Papeleria Nueva");
        fila(direcciones(form), 0).performClick();
        LegalAddressSubFormActivity sub = abrir(form, LegalAddressSubFormActivity.class, 10);
        assertEquals("Juarez", campo(sub, R.id.calleEditText));
        escribir(sub, R.id.calleEditText, "Zaragoza");
        guardar(sub);
        devolver(sub, form);
        // The row's own delete button removes Allende, leaving only the edited address.
        fila(direcciones(form), 1).findViewById(R.id.borrarButton).performClick();
        assertEquals(1, direcciones(form).getCount());

        guardarYCerrar(form, main);

        // esperarLista is called before the first row is read, so the name checked comes from the
        // list as it stands after the save.
        esperarLista(clientes);
        assertEquals("Papeleria Nueva", texto(fila(filas(clientes), 0), R.id.nameTextView));
        ClientFormActivity guardado = abrirCliente(main, clientes, rfc);
        assertEquals(1, direcciones(guardado).getCount());
        assertDireccion("Zaragoza ", "C.P. 37000", direcciones(guardado), 0);
    }

    @Test
    public void recreadoConLaEsperaALaVistaLaSigueMostrando() {
        MainActivity main = entrarSinPreguntar();
        pulsarMenu(main, R.id.clienteMenuItem);
        ClientFormActivity form = abrir(main, ClientFormActivity.class, 20);
        // The overlay as a save puts it up, with no request whose answer could lift it meanwhile.
        form.showLoading();
        assertTrue(esperaVisible(form));

        // recreate() takes the form through destroy and create, and the new instance must show the
        // overlay again while no request is pending.
        ClientFormActivity recreado = controlador(form).recreate().get();

        assertTrue(esperaVisible(recreado));
    }

    @Test
    public void unClienteSinRfcMuestraElMensajeDelServicio() {
        MainActivity main = entrarSinPreguntar();
        pestana(main, ClientFragment.class);
        pulsarMenu(main, R.id.addMenuItem);
        ClientFormActivity form = abrir(main, ClientFormActivity.class, 20);
        escribir(form, R.id.nombreEditText, "Sin RFC");

        assertEquals("El RFC es obligatorio. ", mensaje(guardar(form)));
        // A refused save must leave the form open, not finishing.
        assertFalse(form.isFinishing());
    }
}
