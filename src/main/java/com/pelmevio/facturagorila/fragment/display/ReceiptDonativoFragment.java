/*
 * Receipt list limited to the Donativo receipt type.
 */
package com.pelmevio.facturagorila.fragment.display;

public class ReceiptDonativoFragment extends ReceiptFragment {
    @Override
    protected ReceiptType getReceiptType() {
        return ReceiptType.Donativo;
    }
}
