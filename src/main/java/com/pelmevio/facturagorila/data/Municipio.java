/*
 * Id-and-name pair with plain accessors only; the id defaults to 0 and the name to null.
 */
package com.pelmevio.facturagorila.data;

public class Municipio extends BaseDataObject
{
    private int MunicipioId;

    private String Nombre;

    public Municipio()
    {
    }

    public int getMunicipioId()
    {
        return MunicipioId;
    }

    public void setMunicipioId(int val)
    {
        MunicipioId = val;
    }

    public String getNombre()
    {
        return Nombre;
    }

    public void setNombre(String val)
    {
        Nombre = val;
    }
}
