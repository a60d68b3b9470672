/*
 * Consulta of Comprobante elements that also carries a public, mutable receiptType field.
 */
package com.pelmevio.facturagorila.data;

import com.pelmevio.facturagorila.fragment.display.ReceiptType;

public class Comprobantes extends Consulta<Comprobante> {

    public Comprobantes() {
        super();
    }

    public ReceiptType receiptType;
}
