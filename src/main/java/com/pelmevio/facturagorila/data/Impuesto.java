/*
 * Describes a tax with a percentage rate and a kind, and derives a signed fractional rate from
 * them. getSignedTasa divides Tasa by 100. It keeps the result positive for the kind "Traslado" in
 * any letter case, negates it otherwise, and caches it. toString builds a label from the
 * description, kind and rate.
 */
package com.pelmevio.facturagorila.data;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class Impuesto extends BaseDataObject
{
    private int ImpuestoId;

    private String DescripcionImpuesto;

    private BigDecimal Tasa;

    /**
     * Cached by getSignedTasa. Later changes to Tasa or TipoImpuesto don't alter it; setting it to
     * null forces recomputation on the next read.
     */
    private BigDecimal SignedTasa;

    private String TipoImpuesto;

    private static final String TipoTraslado = "Traslado";

    public Impuesto()
    {
    }

    public int getImpuestoId()
    {
        return ImpuestoId;
    }

    public void setImpuestoId(int val)
    {
        ImpuestoId = val;
    }

    public String getDescripcionImpuesto()
    {
        return DescripcionImpuesto;
    }

    public void setDescripcionImpuesto(String val)
    {
        DescripcionImpuesto = val;
    }

    public BigDecimal getTasa()
    {
        return Tasa;
    }

    public void setTasa(BigDecimal val)
    {
        Tasa = val;
    }

    /**
     * Tasa 16 with kind Traslado gives 0.16; with any other kind, null included, it gives -0.16.
     * Tasa has to be set before the first call.
     */
    public BigDecimal getSignedTasa()
    {
        if ( SignedTasa == null)
        {
            BigDecimal tempTasa = Tasa.divide(new BigDecimal(100));
            SignedTasa = TipoTraslado.equalsIgnoreCase(getTipoImpuesto())
                    ? tempTasa.plus()
                    : tempTasa.negate();
        }

        return SignedTasa;
    }

    public void setSignedTasa(BigDecimal val)
    {
        SignedTasa = val;
    }

    public String getTipoImpuesto()
    {
        return TipoImpuesto;
    }

    public void setTipoImpuesto(String val)
    {
        TipoImpuesto = val;
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append(getDescripcionImpuesto());
        sb.append(" (");
        sb.append(TipoImpuesto);
        sb.append(", %");
        // A null Tasa shows as 0, and "#.##" drops trailing zeros. A Tasa of 16.00 with
        // description D and kind Traslado prints "D (Traslado, %16)", and 10.667 shows as 10.67.
        BigDecimal decimal = Tasa == null ? BigDecimal.ZERO : Tasa;
        DecimalFormat dec = new DecimalFormat("#.##");
        sb.append(dec.format(decimal));
        sb.append(")");

        return sb.toString();
    }
}
