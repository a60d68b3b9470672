/*
 * Receipt list limited to the CartaPorte receipt type.
 */
package com.pelmevio.facturagorila.fragment.display;

public class ReceiptCartaFragment extends ReceiptFragment {
    @Override
    protected ReceiptType getReceiptType() {
        return ReceiptType.CartaPorte;
    }
}
