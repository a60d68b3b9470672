/*
 * Drives a receipt's payments screen through the UI. Each test gets an issued receipt's read-only
 * form from the base-class helpers, opens its payments list with pagos, and then checks the list
 * rows and the three totals lines. pagar runs the add-payment form from start to finish and
 * returns the amount the form prefilled, so tests can check that this offer matches what is still
 * owed. Child activities are opened with abrir and handed back with devolver, and each must be
 * returned to its parent before the parent is read again.
 */
package com.pelmevio.facturagorila.activity.form;

import android.widget.ListView;

import com.pelmevio.facturagorila.PruebaComprobantes;
import com.pelmevio.facturagorila.R;
import com.pelmevio.facturagorila.activity.MainActivity;
import com.pelmevio.facturagorila.activity.display.PaymentDisplayContainerActivity;
import com.pelmevio.facturagorila.fragment.display.ReceiptType;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** A receipt's payments, from its read-only form. */
public class PaymentFormActivityTest extends PruebaComprobantes {

    @Test
    public void muestraLosPagosConTotalPagadoYPorCobrar() {
        MainActivity main = entrarCon(ReceiptType.Factura);
        ReceiptFormActivity form = emitidoAbierto(main);

        PaymentDisplayContainerActivity pagos = pagos(form);

        // A fresh issued receipt totalling $116.00 has no payment rows, so the whole amount is
        // still owed.
        assertEquals(0, filas(lista(pagos)).size());
        assertTotales(pagos, "$116.00", "$0.00", "$116.00");
    }

    @Test
    public void registraPagosHastaQuedarPagadaYNoAceptaMas() {
        MainActivity main = entrarCon(ReceiptType.Factura);
        ReceiptFormActivity form = emitidoAbierto(main);
        PaymentDisplayContainerActivity pagos = pagos(form);

        // The form first offers the full 116.00. Typing 16 over it leaves 116 − 16 = 100 to
        // collect.
        assertEquals("116.00", pagar(pagos, "16"));
        assertTotales(pagos, "$116.00", "$16.00", "$100.00");
        // With null nothing is typed, so the prefilled 100.00 is saved and nothing more is owed.
        assertEquals("100.00", pagar(pagos, null));
        assertTotales(pagos, "$116.00", "$116.00", "$0.00");
        assertEquals(2, filas(lista(pagos)).size());

        // Once nothing is owed, adding a payment gives a message instead of a new payment.
        pulsar(pagos, R.string.menu_agregar);
        assertEquals("El comprobante ya está pagado.", aceptarMensaje());
        pagos.onBackPressed();
        devolver(form, pagos);
        // The status label is polled rather than asserted at once, because it changes to Pagada
        // only after the payments screen returns.
        esperar(() -> "Pagada".equals(texto(form, R.id.estadoTextView)));
    }

    @Test
    public void borraUnPago() {
        MainActivity main = entrarCon(ReceiptType.Factura);
        ReceiptFormActivity form = emitidoAbierto(main);
        PaymentDisplayContainerActivity pagos = pagos(form);
        pagar(pagos, "40");

        // The row is found by its amount text, so this relies on $40.00 appearing in exactly the
        // payment's row.
        tocar(fila(lista(pagos), "$40.00"));
        PaymentFormActivity pago = abrir(pagos, PaymentFormActivity.class);
        pulsar(pago, R.string.menu_borrar_pago);

        assertEquals("Se borró correctamente.", aceptarMensaje());
        devolver(pagos, pago);
        assertEquals(0, filas(lista(pagos)).size());
        assertTotales(pagos, "$116.00", "$0.00", "$116.00");
    }

    private PaymentDisplayContainerActivity pagos(ReceiptFormActivity form) {
        pulsar(form, R.string.pagos);
        return abrir(form, PaymentDisplayContainerActivity.class);
    }

    private static ListView lista(PaymentDisplayContainerActivity pagos) {
        return lista(pagos.getSupportFragmentManager().findFragmentById(R.id.xFragment));
    }

    /** Pays the amount (or what the form offers) with the payment form; returns what it offered. */
    private String pagar(PaymentDisplayContainerActivity pagos, String cantidad) {
        lista(pagos);
        pulsar(pagos, R.string.menu_agregar);
        PaymentFormActivity pago = abrir(pagos, PaymentFormActivity.class);
        // Read before any typing, so the returned value is the form's own prefilled amount, not
        // the typed one.
        String ofrecido = texto(pago, R.id.paymentEditText);
        if (cantidad != null) {
            escribir(pago, R.id.paymentEditText, cantidad);
        }
        pulsar(pago, R.string.guardar);
        assertEquals("Se guardó correctamente.", aceptarMensaje());
        // The payment form must be handed back to the list before the caller reads the totals or
        // rows.
        devolver(pagos, pago);
        lista(pagos);
        return ofrecido;
    }

    /**
     * Each line is its label, the amount with a $ sign and an MXN suffix, e.g. "Pagado: $16.00
     * MXN".
     */
    private static void assertTotales(PaymentDisplayContainerActivity pagos, String total, String pagado, String porCobrar) {
        assertEquals("Total: " + total + " MXN", texto(pagos, R.id.totalTextView));
        assertEquals("Pagado: " + pagado + " MXN", texto(pagos, R.id.pagadoTextView));
        assertEquals("Por cobrar: " + porCobrar + " MXN", texto(pagos, R.id.porPagarTextView));
    }
}
