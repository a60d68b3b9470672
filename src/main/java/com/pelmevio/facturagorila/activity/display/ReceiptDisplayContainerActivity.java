/*
 * Shows receipts in the payment display layout under the payments title, and exposes the receipt
 * type from its ReceiptFilterData form data.
 */
package com.pelmevio.facturagorila.activity.display;

import android.os.Bundle;

import com.pelmevio.facturagorila.R;
import com.pelmevio.facturagorila.fragment.display.ReceiptFilterData;

public class ReceiptDisplayContainerActivity extends DisplayContainerActivity<ReceiptFilterData> {


    @Override
    protected Class getFormClass() {
        return ReceiptFilterData.class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_payment);

        setTitle(R.string.pagos);
        initializeControls();
    }


    public String getReceiptType(){
        // data must already be set, since a null data throws here.
        return data.receiptType;
    }

}
