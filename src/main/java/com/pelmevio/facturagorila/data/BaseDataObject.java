/*
 * Empty superclass extended by the data classes in this package.
 */
package com.pelmevio.facturagorila.data;

public class BaseDataObject {
}
