/*
 * Record with an id, a product key and a transaction id; LocalPayment copies the last two when it
 * is built. Fields start as 0 and null.
 */
package com.pelmevio.facturagorila.data;

public class MobilPayment extends BaseDataObject {

    private int  mobilPaymentId;
    private String productKey;
    private String transactionId;

    public int getMobilPaymentId() {
        return mobilPaymentId;
    }

    public void setMobilPaymentId(int mobilPaymentId) {
        this.mobilPaymentId = mobilPaymentId;
    }

    public String getProductKey() {
        return productKey;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }
}
