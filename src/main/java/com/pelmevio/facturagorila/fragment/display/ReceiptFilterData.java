/*
 * Data object holding one receipt type as a public string.
 */
package com.pelmevio.facturagorila.fragment.display;

import com.pelmevio.facturagorila.data.BaseDataObject;

public class ReceiptFilterData extends BaseDataObject {
    public String receiptType;
}
