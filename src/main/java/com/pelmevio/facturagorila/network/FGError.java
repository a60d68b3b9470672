/*
 * Error payload: a message plus a model state created empty.
 */
package com.pelmevio.facturagorila.network;

public class FGError {
    public String Message;
    public FGModelState ModelState;
    
    public FGError(){
        ModelState = new FGModelState();
    }
}
