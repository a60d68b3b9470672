/*
 * Checks the Dropbox path built for a receipt set as the pending download: a folder per receipt
 * type, then the client's RFC, then the series followed by the folio padded to four digits. Each
 * case goes through the DropboxClient singleton, and the pending download is reset after every
 * test so no receipt carries over to the next.
 */
package com.pelmevio.facturagorila.network;

import com.pelmevio.facturagorila.data.Cliente;
import com.pelmevio.facturagorila.data.Comprobante;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DropboxClientTest {

    @After
    public void nadaPendiente() {
        DropboxClient.getInstance().resetPendingDownload();
    }

    @Test
    public void laRutaLlevaLaCarpetaDelTipoElRfcLaSerieYElFolioDeCuatroCifras() {
        // Type names match regardless of case, as "factura" and "HONORARIOS" show.
        assertEquals("Facturas/AAA010101AAA A0007", ruta("factura", "A", 7));
        assertEquals("Recibos de Honorarios/AAA010101AAA A0007", ruta("HONORARIOS", "A", 7));
        assertEquals("Recibos de Arrendamiento/AAA010101AAA B0123", ruta("arrendamiento", "B", 123));
        // Folio 12345 already has five digits and is not cut; a null series adds nothing before
        // it.
        assertEquals("Notas de Crédito/AAA010101AAA 12345", ruta("notacredito", null, 12345));
        assertEquals("Cartas Porte/AAA010101AAA C0001", ruta("cartaporte", "C", 1));
        assertEquals("Recibos de Donativo/AAA010101AAA D0010", ruta("donativo", "D", 10));
        // A null type falls back to the Facturas folder.
        assertEquals("Facturas/AAA010101AAA A0007", ruta(null, "A", 7));
    }

    private static String ruta(String tipo, String serie, int folio) {
        Cliente cliente = new Cliente();
        cliente.setRFC("AAA010101AAA");
        Comprobante comprobante = new Comprobante();
        comprobante.setCliente(cliente);
        comprobante.setComprobanteId(42);
        comprobante.setTipoComprobante(tipo);
        comprobante.setSerie(serie);
        comprobante.setFolio(folio);
        // The path is built from the receipt as the client stores it and returns it, not from the
        // local object.
        DropboxClient.getInstance().setPendingDownload(comprobante);
        return DropboxClient.getInstance().getPendingDownload().buildDropboxPath();
    }
}
