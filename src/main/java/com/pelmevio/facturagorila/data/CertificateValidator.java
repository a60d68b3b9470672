/*
 * Empty subclass of BaseDataObject that declares no fields or methods.
 */
package com.pelmevio.facturagorila.data;

public class CertificateValidator extends BaseDataObject {
}
