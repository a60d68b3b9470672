/*
 * Checks the money and state rules of a receipt (Comprobante) on objects built in memory. One
 * helper builds each receipt with id 7, a state, a total and an exchange rate. Another wraps
 * payment amounts in a PagosComprobante, so each test sets only what it asserts on. Results are
 * compared with compareTo where the scale may vary, and with equals where the scale is part of the
 * expected value.
 */
package com.pelmevio.facturagorila.data;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class ComprobanteTest {

    @Test
    public void elSubtotalYElDescuentoSeReconstruyenDelTotalSinImpuestos() {
        // The receipt the form totals at 256.50 with 31.50 of taxes for 250 of lines, 10 % off.
        Comprobante c = comprobante("Creada", "256.50", "1");
        c.setTotalImpuestos(new BigDecimal("31.50"));
        c.setPorcentajeDescuento(new BigDecimal("10"));
        // From these numbers, 256.50 minus 31.50 of taxes leaves 225, the subtotal after 10 % off.
        // That makes the subtotal 250 (250 × 0.9 = 225) and the discount 25.
        c.calculateSubtotalAndDiscount();
        // compareTo ignores scale, so 250 and 250.00 both pass.
        assertEquals(0, new BigDecimal("250").compareTo(c.getCalculatedSubtotal()));
        assertEquals(0, new BigDecimal("25").compareTo(c.getCalculatedDiscount()));
    }

    @Test
    public void losPagosSeRestanDelTotalEnPesosYUnaPagadaNoDebeNada() {
        Comprobante enDolares = comprobante("Creada", "100", "17.50");
        enDolares.setPagosData(pagos("500", "250"));
        assertEquals(new BigDecimal("750"), enDolares.getTotalPagado());
        // The total is in the receipt's currency and payments are in pesos: 100 × 17.50 = 1750.00,
        // and 1750.00 minus 750 paid leaves 1000.00, whose two decimals come from the
        // multiplication.
        assertEquals(new BigDecimal("1000.00"), enDolares.getTotalPorPagar());

        Comprobante pagada = comprobante("pagada", "100", "17.50");
        pagada.setPagosData(pagos("500"));
        // A receipt in state "pagada" counts as fully paid: the amount paid is the converted
        // total, 1750.00, though its one payment is 500, and nothing is due.
        assertEquals(new BigDecimal("1750.00"), pagada.getTotalPagado());
        assertEquals(BigDecimal.ZERO, pagada.getTotalPorPagar());
    }

    @Test
    public void elEstadoDecideLecturaCorreoYCobro() {
        // Each row reads state, read-only, can send e-mail, payment due; "ENVIADA" and "cancelada"
        // show that states match regardless of case.
        assertEstado("Borrador", false, false, false);
        assertEstado("Creada", true, true, true);
        assertEstado("ENVIADA", true, true, true);
        assertEstado("Pagada", true, true, false);
        assertEstado("cancelada", true, false, false);
        // Without a receipt id the receipt counts as unsaved and stays editable even in state
        // Creada, unlike the helper's receipts with id 7.
        Comprobante sinGuardar = new Comprobante();
        sinGuardar.setEstadoComprobante("Creada");
        assertFalse(sinGuardar.isReadOnly());
    }

    /** Read-only, can be e-mailed, payments are due. */
    private static void assertEstado(String estado, boolean lectura, boolean correo, boolean cobro) {
        Comprobante c = comprobante(estado, "1", "1");
        // The state is the failure message and the three flags are compared as one list, so a
        // failure shows all three at once.
        assertEquals(estado, Arrays.asList(lectura, correo, cobro), Arrays.asList(c.isReadOnly(), c.canSendEmail(), c.isDuePayment()));
    }

    /**
     * The id is set so the receipt counts as saved; amounts come as strings so BigDecimal keeps
     * exactly the scale written.
     */
    private static Comprobante comprobante(String estado, String total, String tipoDeCambio) {
        Comprobante c = new Comprobante();
        c.setComprobanteId(7);
        c.setEstadoComprobante(estado);
        c.setTotalComprobante(new BigDecimal(total));
        c.setTipoDeCambio(new BigDecimal(tipoDeCambio));
        return c;
    }

    private static PagosComprobante pagos(String... cantidades) {
        PagosComprobante pagos = new PagosComprobante();
        // The results list is set first because the loop adds each payment to the list
        // getResultados returns.
        pagos.setResultados(new ArrayList<PagoComprobante>());
        for (String cantidad : cantidades) {
            PagoComprobante pago = new PagoComprobante();
            pago.setCantidad(new BigDecimal(cantidad));
            pagos.getResultados().add(pago);
        }
        return pagos;
    }
}
