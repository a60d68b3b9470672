/*
 * Seeds 21 clients that share a unique mark through the service, then works on the client tab. A
 * search for the mark shows a first page of 20, and scrolling to the end loads the 21st. A search
 * by RFC or by e-mail narrows the list to one client. sembrar, pestana, buscar, filas and the
 * other helpers come from the PruebaCatalogos base.
 */
package com.pelmevio.facturagorila.fragment.display;

import android.view.View;

import com.pelmevio.facturagorila.PruebaCatalogos;
import com.pelmevio.facturagorila.R;
import com.pelmevio.facturagorila.activity.MainActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class ClientFragmentTest extends PruebaCatalogos {

    @Test
    public void listaPaginaYBuscaPorRfcNombreOCorreo() throws Exception {
        // The nanoTime mark keeps this run's clients apart from clients left by earlier runs.
        String marca = "Pag" + System.nanoTime();
        for (int i = 0; i < 21; i++) {
            // Two-digit indexes make every RFC, name and e-mail distinct, e.g. R<mark>07, "<mark>
            // 07" and c07@<mark>.mx.
            sembrar("Clientes", String.format("{\"RFC\":\"R%s%02d\",\"RazonSocial\":\"%s %02d\",\"Email\":\"c%02d@%s.mx\"}",
                    marca, i, marca, i, i, marca));
        }
        MainActivity main = entrarSinPreguntar();
        ClientFragment clientes = pestana(main, ClientFragment.class);

        buscar(main, clientes, marca);
        // 20 rows is the first page; the 21st row is loaded only after scrolling to the end.
        assertEquals(20, filas(clientes).getCount());
        desplazarAlFinal(clientes);
        assertEquals(21, filas(clientes).getCount());

        // No other RFC here starts with R<mark>07, so exactly one row is expected.
        buscar(main, clientes, "R" + marca + "07");
        assertEquals(1, filas(clientes).getCount());
        View fila = fila(filas(clientes), 0);
        assertEquals(marca + " 07", texto(fila, R.id.nameTextView));
        assertEquals("R" + marca + "07", texto(fila, R.id.rfcTextView));

        buscar(main, clientes, "c12@" + marca);
        assertEquals(1, filas(clientes).getCount());
        assertEquals(marca + " 12", texto(fila(filas(clientes), 0), R.id.nameTextView));
    }
}
