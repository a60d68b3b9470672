/*
 * Pairs an id with a description. toString returns the description alone, so it returns null when
 * none is set.
 */
package com.pelmevio.facturagorila.data;

public class MetodoDePago extends BaseDataObject
{
    private int MetodoDePagoId;

    private String Descripcion;

    public MetodoDePago()
    {
    }

    public int getMetodoDePagoId()
    {
        return MetodoDePagoId;
    }

    public void setMetodoDePagoId(int val)
    {
        MetodoDePagoId = val;
    }

    public String getDescripcion()
    {
        return Descripcion;
    }

    public void setDescripcion(String val)
    {
        Descripcion = val;
    }

    @Override
    public String toString()
    {
        return getDescripcion();
    }
}
