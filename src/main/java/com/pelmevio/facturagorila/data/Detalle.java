/*
 * Groups paid, unpaid and spent amounts under one Periodo; FacturacionReciente holds a list of
 * these.
 */
package com.pelmevio.facturagorila.data;

import java.math.BigDecimal;

public class Detalle extends BaseDataObject {

    private Periodo Periodo;
    /**
     * All three amounts start as null and are stored as given, with no sum or default applied
     * here.
     */
    private BigDecimal Pagado;
    private BigDecimal SinPagar;
    private BigDecimal Gasto;

    public Periodo getPeriodo() {
        return Periodo;
    }

    public void setPeriodo(Periodo periodo) {
        Periodo = periodo;
    }

    public BigDecimal getPagado() {
        return Pagado;
    }

    public void setPagado(BigDecimal pagado) {
        Pagado = pagado;
    }

    public BigDecimal getSinPagar() {
        return SinPagar;
    }

    public void setSinPagar(BigDecimal sinPagar) {
        SinPagar = sinPagar;
    }

    public BigDecimal getGasto() {
        return Gasto;
    }

    public void setGasto(BigDecimal gasto) {
        Gasto = gasto;
    }
}
