/*
 * Currency entry with an id, names, a short code and an exchange rate. toString shows the short
 * code, and isMexicanPeso compares that code with MXN, ignoring case.
 */
package com.pelmevio.facturagorila.data;

import java.math.BigDecimal;

public class Moneda extends BaseDataObject
{
    private static final String PESO = "MXN";

    private int MonedaId;

    private String Descripcion;

    private String Nombre;

    private String NombreCorto;

    /**
     * Null until set; there is no default of one here, unlike Gasto.
     */
    private BigDecimal TipoDeCambio;

    public Moneda()
    {
    }

    public int getMonedaId()
    {
        return MonedaId;
    }

    public void setMonedaId(int val)
    {
        MonedaId = val;
    }

    public String getDescripcion()
    {
        return Descripcion;
    }

    public void setDescripcion(String val)
    {
        Descripcion = val;
    }

    public String getNombre()
    {
        return Nombre;
    }

    public void setNombre(String val)
    {
        Nombre = val;
    }

    public String getNombreCorto()
    {
        return NombreCorto;
    }

    public void setNombreCorto(String val)
    {
        NombreCorto = val;
    }

    public BigDecimal getTipoDeCambio()
    {
        return TipoDeCambio;
    }

    public void setTipoDeCambio(BigDecimal val)
    {
        TipoDeCambio = val;
    }

    @Override
    public String toString()
    {
        return getNombreCorto();
    }

    /**
     * The constant is the receiver, so a null short code returns false rather than throwing. "mxn"
     * also counts as a match.
     */
    public boolean isMexicanPeso()
    {
        return PESO.equalsIgnoreCase(getNombreCorto());
    }
}
