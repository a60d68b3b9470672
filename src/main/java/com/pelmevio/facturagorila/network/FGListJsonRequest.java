/*
 * Paged request that adds "?p=" and the page number to FGJsonRequest's URL, so Cliente page 2
 * gives "Clientes/?p=2".
 */
package com.pelmevio.facturagorila.network;

public class FGListJsonRequest<T, U> extends FGJsonRequest<U> {

    private int pageNumber;
    
    public FGListJsonRequest(Class<U> clazz, int page) {
        super(clazz);
        
        pageNumber = page;
    }
    
    @Override
    public String generateUrl() {
        String url = super.generateUrl();
        url += "?p=" + pageNumber;
        return url;
    }
}
