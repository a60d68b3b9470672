package com.pelmevio.facturagorila.fragment.display;

import org.junit.Test;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import static org.junit.Assert.assertEquals;

public class ReceiptTypeTest {

    /** The code travels in intents (RECEIPT_TYPE_KEY) and the name in the stored tab list: both must come back as the same type. */
    @Test
    public void codigoYNombreVuelvenAlMismoTipo() {
        Set<Integer> codigos = new HashSet<Integer>();
        for (ReceiptType tipo : ReceiptType.values()) {
            assertEquals(tipo, ReceiptType.typeWithValue(tipo.getValue()));
            assertEquals(tipo, ReceiptType.fromString(tipo.toString()));
            assertEquals(tipo, ReceiptType.fromString(tipo.toString().toUpperCase(Locale.ROOT)));
            codigos.add(tipo.getValue());
        }
        assertEquals(ReceiptType.values().length, codigos.size());
        assertEquals(ReceiptType.Factura, ReceiptType.typeWithValue(9));
        assertEquals(ReceiptType.Factura, ReceiptType.fromString("otro"));
    }
}
