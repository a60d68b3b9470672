/*
 * Receipt list limited to the Honorarios receipt type.
 */
package com.pelmevio.facturagorila.fragment.display;

public class ReceiptHonorarioFragment extends ReceiptFragment {
    @Override
    protected ReceiptType getReceiptType() {
        return ReceiptType.Honorarios;
    }
}
