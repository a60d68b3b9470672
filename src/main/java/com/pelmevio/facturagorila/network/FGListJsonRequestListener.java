/*
 * Listener for paged requests; its success callback discards the result.
 */
package com.pelmevio.facturagorila.network;

public class FGListJsonRequestListener<T, U> extends FGJsonRequestListener<U> {

    @Override
    public void onRequestSuccess(U result) {
    }
}
