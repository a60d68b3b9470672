/*
 * Tests ConceptFormActivity with a new concept that has a price, type, unit and taxes, found again
 * by its key, and with a seeded concept edited from the list and found by its description.
 * buscarYAbrir checks that a search returns one row with the expected formatted price, key and
 * description, then opens that row, so each test verifies both the list row and the reopened form.
 * Spinners are set by position and read back by their shown text; tax boxes are addressed by child
 * index in impuestosLayout.
 */
package com.pelmevio.facturagorila.activity.form;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.pelmevio.facturagorila.PruebaCatalogos;
import com.pelmevio.facturagorila.R;
import com.pelmevio.facturagorila.activity.MainActivity;
import com.pelmevio.facturagorila.fragment.display.ConceptFragment;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class ConceptFormActivityTest extends PruebaCatalogos {

    /** The tax check boxes, in the account's order (IVA, ISR, IVA retenido). */
    private static CheckBox impuesto(ConceptFormActivity form, int i) {
        // getChildAt gives null for an index past the last child, so a missing box fails the test
        // at its first use.
        return (CheckBox) ((LinearLayout) form.findViewById(R.id.impuestosLayout)).getChildAt(i);
    }

    private static Spinner spinner(ConceptFormActivity form, int id) {
        return (Spinner) form.findViewById(id);
    }

    private ConceptFormActivity buscarYAbrir(MainActivity main, ConceptFragment conceptos, String texto,
                                             String precio, String clave, String descripcion) {
        buscar(main, conceptos, texto);
        assertEquals(1, filas(conceptos).getCount());
        View fila = fila(filas(conceptos), 0);
        // The price is compared as the row formats it: typed 1234.5 shows as "$1,234.50", seeded
        // 100 as "$100.00".
        assertEquals(precio, texto(fila, R.id.priceTextView));
        assertEquals(clave, texto(fila, R.id.idTextView));
        assertEquals(descripcion, texto(fila, R.id.descriptionTextView));
        fila.performClick();
        return abrir(main, ConceptFormActivity.class, 20);
    }

    @Test
    public void altaConPrecioTipoUnidadEImpuestosYBusquedaPorClave() {
        String clave = "ALT" + System.nanoTime();
        MainActivity main = entrarSinPreguntar();
        ConceptFragment conceptos = pestana(main, ConceptFragment.class);
        pulsarMenu(main, R.id.addMenuItem);
        ConceptFormActivity form = abrir(main, ConceptFormActivity.class, 20);
        escribir(form, R.id.claveEditText, clave);
        escribir(form, R.id.descripcionEditText, "Asesoria contable");
        escribir(form, R.id.precioEditText, "1234.5");
        // Positions 1 and 2 read back after saving as "Servicio" and "Hora", which ties these
        // indexes to the order of the spinners' items.
        spinner(form, R.id.tipoSpinner).setSelection(1);
        spinner(form, R.id.unidadSpinner).setSelection(2);
        // A click toggles a box, so boxes 0 and 1 end up checked and box 2 stays unchecked.
        impuesto(form, 0).performClick();
        impuesto(form, 1).performClick();

        guardarYCerrar(form, main);

        ConceptFormActivity guardado = buscarYAbrir(main, conceptos, clave, "$1,234.50", clave, "Asesoria contable");
        // The type item is compared as it is, while the unit item goes through toString, so unit
        // items need not be strings.
        assertEquals("Servicio", spinner(guardado, R.id.tipoSpinner).getSelectedItem());
        assertEquals("Hora", spinner(guardado, R.id.unidadSpinner).getSelectedItem().toString());
        assertEquals(true, impuesto(guardado, 0).isChecked());
        assertEquals(true, impuesto(guardado, 1).isChecked());
        assertEquals(false, impuesto(guardado, 2).isChecked());
    }

    @Test
    public void edicionDesdeLaListaYBusquedaPorDescripcion() throws Exception {
        String descripcion = "Tornillo" + System.nanoTime();
        // With IDsImpuestosAplica "1,3", box 2 is expected checked on opening and box 0 still
        // checked after box 2 is clicked off.
        sembrar("Conceptos", "{\"Clave\":\"TOR\",\"Descripcion\":\"" + descripcion + "\",\"Precio\":100,\"Tipo\":\"Producto\","
                + "\"UnidadDeMedida\":\"Pieza\",\"UnidadDeMedidaId\":1,\"IDsImpuestosAplica\":\"1,3\"}");
        MainActivity main = entrarSinPreguntar();
        ConceptFragment conceptos = pestana(main, ConceptFragment.class);
        ConceptFormActivity form = buscarYAbrir(main, conceptos, descripcion, "$100.00", "TOR", descripcion);
        assertEquals("100", campo(form, R.id.precioEditText));
        assertEquals(true, impuesto(form, 2).isChecked());
        escribir(form, R.id.precioEditText, "250.75");
        // Unit position 4 reads back as "Litro"; the type spinner is left alone and keeps
        // "Producto".
        spinner(form, R.id.unidadSpinner).setSelection(4);
        impuesto(form, 2).performClick();

        guardarYCerrar(form, main);

        esperarLista(conceptos);
        ConceptFormActivity guardado = buscarYAbrir(main, conceptos, descripcion, "$250.75", "TOR", descripcion);
        assertEquals("Producto", spinner(guardado, R.id.tipoSpinner).getSelectedItem());
        assertEquals("Litro", spinner(guardado, R.id.unidadSpinner).getSelectedItem().toString());
        assertEquals(true, impuesto(guardado, 0).isChecked());
        assertEquals(false, impuesto(guardado, 2).isChecked());
    }
}
