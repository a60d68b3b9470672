/*
 * One tax line of an expense, holding a name and an amount, plus a per-instance index drawn from a
 * shared counter.
 */
package com.pelmevio.facturagorila.data;

import java.math.BigDecimal;

public class ImpuestoGasto extends BaseDataObject
{

    /**
     * Shared by all instances and never reset: the first object built gets 10000, the next 10001.
     */
    private static int taxIndex = 10000;

    private String NombreImpuesto;

    public String getNombreImpuesto()
    {
        return NombreImpuesto;
    }

    public void setNombreImpuesto(String val)
    {
        NombreImpuesto = val;
    }

    private BigDecimal Cantidad;

    public BigDecimal getCantidad()
    {
        return Cantidad;
    }

    public void setCantidad(BigDecimal val)
    {
        Cantidad = val;
    }

    private int index;

    public int getIndex() { return index; }

    public ImpuestoGasto()
    {
        index = taxIndex++;
    }
}
