/*
 * Checks how a Direccion joins its parts into a one-line address, and that a full address set
 * directly is returned as given.
 */
package com.pelmevio.facturagorila.data;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DireccionTest {

    @Test
    public void laDireccionCompletaSeArmaDeSusPartesSiNoVieneDada() {
        Direccion direccion = new Direccion();
        direccion.setCalle("Juarez");
        direccion.setNumeroExterior("10");
        direccion.setColonia("Centro");
        direccion.setNombreMunicipio("Leon");
        direccion.setNombreEstado("Guanajuato");
        direccion.setCodigoPostal(37000);
        // The exterior number follows '#', and the country and "C.P." part keep the spaces shown.
        assertEquals("Juarez #10 Centro, Leon, Guanajuato México  C.P. 37000 ", direccion.getFullAddress());

        // A postal code of 0 and a null exterior number drop their parts, and the town goes before
        // the municipality.
        direccion.setCodigoPostal(0);
        direccion.setNumeroExterior(null);
        direccion.setNombrePoblacion("San Juan");
        assertEquals("Juarez Centro, San Juan, Leon, Guanajuato México ", direccion.getFullAddress());

        // Once the full address is set, it wins over the parts.
        direccion.setDireccionCompleta("Juarez 10, Centro, Leon");
        assertEquals("Juarez 10, Centro, Leon", direccion.getFullAddress());
    }
}
