/*
 * Binds Consulta to PagoComprobante items and adds no behaviour of its own.
 */
package com.pelmevio.facturagorila.data;

public class PagosComprobante extends Consulta<PagoComprobante> {
    public PagosComprobante(){
        super();
    }
}
