/*
 * Holds logo file contents as a boxed Byte array, kept by reference.
 */
package com.pelmevio.facturagorila.data;

public class Logo extends BaseDataObject
{
    private Byte[] ContenidoArchivoLogo;

    public Byte[] getContenidoArchivoLogo()
    {
        return ContenidoArchivoLogo;
    }

    public void setContenidoArchivoLogo(Byte[] val)
    {
        ContenidoArchivoLogo = val;
    }
}
