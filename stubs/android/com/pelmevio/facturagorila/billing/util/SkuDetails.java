// Stand-in for the Play in-app billing helper's SkuDetails (billing.util): a product's price.
package com.pelmevio.facturagorila.billing.util;

public class SkuDetails {

    private final String price;

    SkuDetails(String price) {
        this.price = price;
    }

    public String getPrice() {
        return price;
    }
}
