/*
 * Drives StoreActivity's purchase paths under Robolectric: a purchase that is offered but not
 * paid, a stored payment the service refuses, a paid purchase, and unfinished purchases finished
 * on a later visit. Each test sets the static hooks IabHelper.sPaidForTests and
 * ServicioFacturacion.comprasVerificadasParaPruebas, opens the store from MainActivity and waits
 * for the message dialog that follows. It then checks the last stored payment in UserConfiguration
 * and the user's available invoice count. The hooks are static and shared by every test, so
 * sinPago resets both afterwards.
 */
package com.pelmevio.facturagorila.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelmevio.facturagorila.PruebaApp;
import com.pelmevio.facturagorila.R;
import com.pelmevio.facturagorila.billing.util.IabHelper;
import com.pelmevio.facturagorila.billing.util.Purchase;
import com.pelmevio.facturagorila.data.LocalPayment;
import com.pelmevio.facturagorila.data.MobilPayment;
import com.pelmevio.facturagorila.data.Usuario;
import com.pelmevio.facturagorila.network.FGClient;
import com.pelmevio.facturagorila.network.UserConfiguration;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.UUID;
import java.util.concurrent.Callable;

import servicio.ServicioFacturacion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class StoreActivityTest extends PruebaApp {

    private static final String PRODUCTO = "mns_f006";
    /**
     * How many invoices one redeemed package adds to getFacturasDisponibles: with 10 before, the
     * tests expect 16 after one package and 22 after two.
     */
    private static final int FOLIOS_DEL_PAQUETE = 6;

    /**
     * JUnit runs this after every test, failed ones included, so a paid hook or an
     * accepted-purchase flag cannot carry over into the next test.
     */
    @After
    public void sinPago() {
        IabHelper.sPaidForTests = null;
        ServicioFacturacion.comprasVerificadasParaPruebas = false;
    }

    /** A purchase as the stand-in answers: the price is offered, the purchase is not paid. */
    @Test
    public void laCompraNoPagadaMuestraElError() {
        MainActivity main = entrar();
        // The dialog that is latest before the store opens is kept, so esperarMensaje waits for a
        // newer one instead of returning a stale message.
        Dialog anterior = ShadowDialog.getLatestDialog();
        StoreActivity tienda = abrirTienda(main, true);

        Button comprar = (Button) tienda.findViewById(R.id.purchaseButton);
        // The button is only read and clicked once the package layout is visible; its label is the
        // comprar_boton format filled with IabHelper.PRICE.
        esperar(visible(tienda.findViewById(R.id.packageLinearLayout)));
        assertEquals(tienda.getString(R.string.comprar_boton, IabHelper.PRICE), comprar.getText().toString());
        // No sPaidForTests hook is set here, so the click must end in the server-connection error
        // with no payment stored.
        comprar.performClick();

        assertEquals(tienda.getString(R.string.error_conectar_servidor), esperarMensaje(anterior));
        assertNull(UserConfiguration.getInstance().getLastPayment());
    }

    /** As the local service answers: a stored unredeemed payment is refused and nothing is credited. */
    @Test
    public void laCompraGuardadaSinVerificarSeRechaza() {
        // A random token makes the stored payment unique per run; comprasVerificadasParaPruebas
        // stays false, which is why the service refuses it.
        guardarPago("inventada-" + UUID.randomUUID());
        MainActivity main = entrar();
        int antes = FGClient.getInstance().getUser().getFacturasDisponibles();

        Dialog anterior = ShadowDialog.getLatestDialog();
        abrirTienda(main, true);

        // The expected refusal is literal text, trailing space included, not a resource string.
        assertEquals("La tienda no confirmó la compra. ", esperarMensaje(anterior));
        assertNull(UserConfiguration.getInstance().getLastPayment().getRedeemDate());
        // The count is read again after logging out and entering anew, not from the user already
        // held, before it is compared with antes.
        FGClient.getInstance().logOut();
        entrar();
        assertEquals(antes, FGClient.getInstance().getUser().getFacturasDisponibles());
    }

    /** A paid purchase: consumed, redeemed through ipn/, credited once, the stored payment redeemed. */
    @Test
    public void laCompraPagadaAbonaLosFolios() {
        // pagar runs before entrar so the hook and flag are in place before the store opens; the
        // purchase flow will hand back this token.
        final String token = "compra-" + UUID.randomUUID();
        pagar(token, null);
        MainActivity main = entrar();
        int antes = FGClient.getInstance().getUser().getFacturasDisponibles();
        Dialog anterior = ShadowDialog.getLatestDialog();
        // This test opens the store through the dashboard's buy button; the other tests use the
        // menu item.
        StoreActivity tienda = abrirTienda(main, false);

        esperar(visible(tienda.findViewById(R.id.packageLinearLayout)));
        tienda.findViewById(R.id.purchaseButton).performClick();

        assertEquals(tienda.getString(R.string.paquete_abonado_exitoso), esperarMensaje(anterior));
        assertAbonado(token);
        // foliosAlVolver confirms the success dialog and waits for a new user object, so this
        // checks the package was credited exactly once: 6 more, not 12.
        assertEquals(antes + FOLIOS_DEL_PAQUETE, foliosAlVolver(main, tienda));
    }

    /** Unfinished purchases: a stored unredeemed payment, then an owned unconsumed purchase, each finished on the next visit. */
    @Test
    public void laCompraPendienteSeAbonaAlVolver() {
        // The flag alone, with no billing hook, lets the stored payment be accepted on this first
        // visit.
        ServicioFacturacion.comprasVerificadasParaPruebas = true;
        String guardada = "guardada-" + UUID.randomUUID();
        guardarPago(guardada);
        MainActivity main = entrar();
        int antes = FGClient.getInstance().getUser().getFacturasDisponibles();

        Dialog anterior = ShadowDialog.getLatestDialog();
        StoreActivity tienda = abrirTienda(main, true);
        assertEquals(tienda.getString(R.string.paquete_abonado_exitoso), esperarMensaje(anterior));
        assertAbonado(guardada);
        assertEquals(antes + FOLIOS_DEL_PAQUETE, foliosAlVolver(main, tienda));

        String propia = "propia-" + UUID.randomUUID();
        // Second round: the stored payment is already redeemed, the purchase flow returns nothing
        // and only the inventory owns an unconsumed purchase under propia.
        pagar(null, propia);
        anterior = ShadowDialog.getLatestDialog();
        tienda = abrirTienda(main, true);
        assertEquals(tienda.getString(R.string.paquete_abonado_exitoso), esperarMensaje(anterior));
        assertAbonado(propia);
        // Both packages add up: with 10 before, 16 after the first visit and 22 after the second.
        assertEquals(antes + 2 * FOLIOS_DEL_PAQUETE, foliosAlVolver(main, tienda));
    }

    /**
     * Stores a payment for the test product as the last payment, built with null as LocalPayment's
     * second argument; the refusal test expects its redeem date to stay null.
     */
    private static void guardarPago(String token) {
        MobilPayment pago = new MobilPayment();
        pago.setProductKey(PRODUCTO);
        pago.setTransactionId(token);
        UserConfiguration.getInstance().setLastPayment(new LocalPayment(pago, null));
    }

    /**
     * The billing stand-in answers paid (the purchase flow hands back compra, the inventory owns
     * propia) and the service accepts the purchase.
     */
    private static void pagar(final String compra, final String propia) {
        ServicioFacturacion.comprasVerificadasParaPruebas = true;
        // An argument left null makes its method return null, so pagar(token, null) pays only
        // through the purchase flow and pagar(null, propia) only through owned inventory.
        IabHelper.sPaidForTests = new IabHelper.PaidForTests() {
            public Purchase purchaseFlow(String sku, String payload) {
                return compra == null ? null : new Purchase(sku, compra);
            }

            public Purchase ownedPurchase(String sku) {
                return propia == null ? null : new Purchase(sku, propia);
            }
        };
    }

    /** From the main menu (storeMenuItem) or the dashboard's buy button. */
    private StoreActivity abrirTienda(MainActivity main, boolean desdeMenu) {
        if (desdeMenu) {
            shadowOf(main).getOptionsMenu().performIdentifierAction(R.id.storeMenuItem, 0);
        } else {
            main.findViewById(R.id.buyButton).performClick();
        }
        // The store is started for a result, so its intent comes from the next started-for-result
        // record and the activity is built from that intent.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        return iniciar(StoreActivity.class, intent);
    }

    /** Waits for a message dialog other than anterior and gives its text. */
    private static String esperarMensaje(final Dialog anterior) {
        // Polls until the latest dialog is showing and is not anterior; the identity check skips a
        // dialog that was already open before the action.
        esperar(new Callable<Boolean>() {
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                return d != null && d != anterior && d.isShowing();
            }
        });
        // android.R.id.message is the platform view that holds an AlertDialog's message text.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private static void assertAbonado(String token) {
        LocalPayment ultimo = UserConfiguration.getInstance().getLastPayment();
        assertEquals(token, ultimo.getTransactionId());
        assertNotNull(ultimo.getRedeemDate());
    }

    /** OK closes the store; MainActivity gets its result, reloads the user and gives the credits. */
    private int foliosAlVolver(MainActivity main, StoreActivity tienda) {
        // The current user object is kept so the wait below ends only when FGClient holds a
        // different instance.
        final Usuario anterior = FGClient.getInstance().getUser();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the OK click finish the store and set its result before that
        // result is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The store's result code and result intent are delivered to MainActivity with
        // receiveResult, paired with the intent that started the store.
        shadowOf(main).receiveResult(tienda.getIntent(), shadowOf(tienda).getResultCode(), shadowOf(tienda).getResultIntent());
        esperar(new Callable<Boolean>() {
            public Boolean call() {
                return FGClient.getInstance().getUser() != anterior;
            }
        });
        return FGClient.getInstance().getUser().getFacturasDisponibles();
    }

    /**
     * Poll condition for esperar: true only while the view is VISIBLE, so both INVISIBLE and GONE
     * keep it waiting.
     */
    private static Callable<Boolean> visible(final View vista) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return vista.getVisibility() == View.VISIBLE;
            }
        };
    }
}
