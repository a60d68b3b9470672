package com.pelmevio.facturagorila.data;

import java.util.Date;

/**
 * A receipt date offered in the form's date spinner; its label is the SimpleDate text dd/MM/yyyy.
 */
public class ReceiptDateWrapper extends SimpleDate {

    public ReceiptDateWrapper(Date date) {
        super(date, 0);
    }
}
