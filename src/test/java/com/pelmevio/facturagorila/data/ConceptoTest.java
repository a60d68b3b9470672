/*
 * Checks that a line item (Concepto) keeps the ids of its taxes as one comma-separated string, and
 * that adding, removing and querying ids work on that string.
 */
package com.pelmevio.facturagorila.data;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ConceptoTest {

    @Test
    public void losImpuestosSeGuardanComoIdsSeparadosPorComa() {
        Concepto concepto = new Concepto();
        concepto.addImpuestoId(1);
        concepto.addImpuestoId(12);
        // Adding an id that is already present leaves the string unchanged.
        concepto.addImpuestoId(1);
        assertEquals("1,12", concepto.getIDsImpuestosAplica());
        assertTrue(concepto.hasImpuesto(12));
        // hasImpuesto matches whole ids: 2 is not found although "12" contains that digit.
        assertFalse(concepto.hasImpuesto(2));

        // Removing an id also drops its comma, and removing the last one leaves an empty string.
        concepto.removeImpuestoId(1);
        assertEquals("12", concepto.getIDsImpuestosAplica());
        assertFalse(concepto.hasImpuesto(1));
        concepto.removeImpuestoId(12);
        assertEquals("", concepto.getIDsImpuestosAplica());

        // A stored trailing comma is not doubled when the next id is added.
        concepto.setIDsImpuestosAplica("3,");
        concepto.addImpuestoId(4);
        assertEquals("3,4", concepto.getIDsImpuestosAplica());
    }
}
