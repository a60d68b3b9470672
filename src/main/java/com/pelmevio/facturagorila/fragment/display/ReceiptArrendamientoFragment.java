/*
 * Receipt list limited to the Arrendamiento receipt type.
 */
package com.pelmevio.facturagorila.fragment.display;

public class ReceiptArrendamientoFragment extends ReceiptFragment {
    @Override
    protected ReceiptType getReceiptType() {
        return ReceiptType.Arrendamiento;
    }
}
