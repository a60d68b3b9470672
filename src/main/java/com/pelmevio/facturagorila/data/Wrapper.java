/*
 * Adds nothing to BaseDataObject beyond an empty public constructor.
 */
package com.pelmevio.facturagorila.data;

public class Wrapper extends BaseDataObject {
    public Wrapper(){}
}
