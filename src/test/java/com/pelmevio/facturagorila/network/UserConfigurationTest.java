/*
 * Checks the rules of the stored user settings: when the password survives a relaunch, and how the
 * chosen receipt-type tabs are saved. The settings object is a singleton, so each test first gives
 * it the application context, and relanzar does the same mid-test to read back what was saved.
 */
package com.pelmevio.facturagorila.network;

import com.pelmevio.facturagorila.fragment.display.ReceiptType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules of the stored settings; relanzar() reads them again as the next launch does. */
@RunWith(RobolectricTestRunner.class)
public class UserConfigurationTest {

    /**
     * The singleton, the same object in every test.
     */
    private UserConfiguration config;

    @Before
    public void preparar() {
        config = UserConfiguration.getInstance();
        // Loads from storage before the test starts.
        relanzar();
    }

    private void relanzar() {
        config.setContext(RuntimeEnvironment.getApplication());
    }

    @Test
    public void laContrasenaSoloSeGuardaMientrasSeRecuerda() {
        config.setLogin("ana@ejemplo.mx", "uno");
        relanzar();
        assertTrue(config.existLogin());
        // By default the password is remembered across a relaunch.
        assertEquals("uno", config.getPassword());

        config.setSavePassword(false);
        config.setLogin("ana@ejemplo.mx", "dos");
        // With saving off, the new login lives only in memory: after a relaunch the password is
        // gone but the user name stays.
        assertTrue("la sesión la conserva", config.existLogin());
        relanzar();
        assertFalse(config.existLogin());
        assertNull(config.getPassword());
        assertEquals("ana@ejemplo.mx", config.getUserName());

        config.setLogin("ana@ejemplo.mx", "tres");
        // Turning saving on after setLogin still keeps the password given just before.
        config.setSavePassword(true);
        relanzar();
        assertEquals("tres", config.getPassword());

        // Clearing with nulls leaves no login and an empty user name rather than null.
        config.setLogin(null, null);
        relanzar();
        assertFalse(config.existLogin());
        assertEquals("", config.getUserName());
    }

    @Test
    public void losTiposElegidosGuardanSuOrdenYUnaListaVaciaCuenta() {
        // With nothing stored, the tabs default to Factura alone, count as not configured, and the
        // types have not been asked for yet.
        assertEquals(Collections.singletonList(ReceiptType.Factura), config.getReceiptsTypes());
        assertFalse(config.receiptTypesConfigured());
        assertFalse(config.getAlreadyAskedReceiptTypes());

        config.changeReceiptTypes(Arrays.asList(ReceiptType.NotaCredito, ReceiptType.Factura, ReceiptType.CartaPorte));
        config.updateAlreadyAskedReceiptTypes();
        relanzar();
        // The types come back in the order given.
        assertEquals(Arrays.asList(ReceiptType.NotaCredito, ReceiptType.Factura, ReceiptType.CartaPorte), config.getReceiptsTypes());
        assertFalse(config.isReceiptTypeEnabled(ReceiptType.Donativo));
        assertTrue(config.getAlreadyAskedReceiptTypes());

        // An empty list is saved as a choice: no tabs, yet configured, unlike the default.
        config.changeReceiptTypes(Collections.<ReceiptType>emptyList());
        relanzar();
        assertTrue(config.getReceiptsTypes().isEmpty());
        assertTrue(config.receiptTypesConfigured());
    }
}
