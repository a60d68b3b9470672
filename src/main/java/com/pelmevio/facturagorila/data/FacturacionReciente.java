/*
 * Wraps a list of Detalle entries, stored and returned as given, null until set.
 */
package com.pelmevio.facturagorila.data;

import java.util.List;

public class FacturacionReciente extends BaseDataObject {

    private List<Detalle> Detalles;

    public List<Detalle> getDetalles() {
        return Detalles;
    }

    public void setDetalles(List<Detalle> detalles) {
        Detalles = detalles;
    }

}
