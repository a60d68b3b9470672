/*
 * Pairs a product key and transaction id taken from a MobilPayment with a redemption date. The
 * constructor copies the two strings once, so later changes to that MobilPayment don't reach this
 * object. Unlike the other data classes, it doesn't extend BaseDataObject.
 */
package com.pelmevio.facturagorila.data;

import java.util.Date;

public class LocalPayment {

    private Date redeemDate;
    private String productKey;
    private String transactionId;

    /**
     * payment must not be null; date is stored as given.
     */
    public LocalPayment(MobilPayment payment, Date date) {
        redeemDate = date;
        productKey = payment.getProductKey();
        transactionId = payment.getTransactionId();
    }

    public Date getRedeemDate() {
        return redeemDate;
    }

    public void setRedeemDate(Date redeemDate) {
        this.redeemDate = redeemDate;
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
