/*
 * Receipt list limited to the NotaCredito receipt type.
 */
package com.pelmevio.facturagorila.fragment.display;

public class ReceiptNotaFragment extends ReceiptFragment {
    @Override
    protected ReceiptType getReceiptType() {
        return ReceiptType.NotaCredito;
    }
}
