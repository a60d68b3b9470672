/*
 * Adds no fields or methods to BaseDataObject; its constructor only calls the parent's.
 */
package com.pelmevio.facturagorila.data;

public class RegistroValidator extends BaseDataObject{
    public RegistroValidator(){
            super();
    }
}
