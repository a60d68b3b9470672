/*
 * Model state whose item list of strings starts empty instead of null.
 */
package com.pelmevio.facturagorila.network;

import java.util.ArrayList;
import java.util.List;

public class FGModelState {
    public List<String> item;
    
    public FGModelState(){
        item = new ArrayList<String>();
    }
}
