/*
 * Payment record with amount, notes, date, linked ids, display descriptions and a copy of figures
 * from its invoice. setFactura reads the Factura's id, date, folio and the values of
 * getTotalPorPagar and getTotalFacturaEnMXN at call time. Those copies don't follow later changes
 * to the Factura. The date defaults to construction time, and isReadOnly only reports the state of
 * PagoId.
 */
package com.pelmevio.facturagorila.data;

import java.math.BigDecimal;
import java.util.Date;

public class Pago extends BaseDataObject
{
    private int PagoId;

    private BigDecimal Cantidad;

    private String Notas;

    private Date Fecha;

    /**
     * Set by its own setter and also overwritten by setFactura.
     */
    private int FacturaId;

    private int CuentaBancariaId;

    /**
     * Descriptions kept next to their ids; nothing here keeps them in step when an id changes.
     */
    private String DescripcionCuentaBancaria;

    private int MetodoDePagoId;

    private String DescripcionMetodoPago;

    /**
     * These invoice figures are filled by setFactura or by their own setters, and are null or 0
     * until then.
     */
    private Date fechaFactura;

    private BigDecimal porPagarFactura;

    private BigDecimal totalFactura;

    private int folioFactura;

    public Pago()
    {
        Fecha = new Date();
    }

    public int getPagoId()
    {
        return PagoId;
    }

    public void setPagoId(int val)
    {
        PagoId = val;
    }

    public BigDecimal getCantidad()
    {
        return Cantidad;
    }

    public void setCantidad(BigDecimal val)
    {
        Cantidad = val;
    }

    public String getNotas()
    {
        return Notas;
    }

    public void setNotas(String val)
    {
        Notas = val;
    }

    public Date getFecha()
    {
        return Fecha;
    }

    public void setFecha(Date val)
    {
        Fecha = val;
    }

    public int getFacturaId()
    {
        return FacturaId;
    }

    public void setFacturaId(int val)
    {
        FacturaId = val;
    }

    public int getCuentaBancariaId()
    {
        return CuentaBancariaId;
    }

    public void setCuentaBancariaId(int val)
    {
        CuentaBancariaId = val;
    }

    public String getDescripcionCuentaBancaria()
    {
        return DescripcionCuentaBancaria;
    }

    public void setDescripcionCuentaBancaria(String val)
    {
        DescripcionCuentaBancaria = val;
    }

    public int getMetodoDePagoId()
    {
        return MetodoDePagoId;
    }

    public void setMetodoDePagoId(int val)
    {
        MetodoDePagoId = val;
    }

    public String getDescripcionMetodoPago()
    {
        return DescripcionMetodoPago;
    }

    public void setDescripcionMetodoPago(String val)
    {
        DescripcionMetodoPago = val;
    }

    /**
     * factura must not be null. Values are copied, not the reference, so a later call with another
     * invoice replaces all five fields.
     */
    public void setFactura(Factura factura)
    {
        this.FacturaId = factura.getFacturaId();
        this.fechaFactura = factura.getFecha();
        this.porPagarFactura = factura.getTotalPorPagar();
        this.totalFactura = factura.getTotalFacturaEnMXN();
        this.folioFactura = factura.getFolio();
    }

    public Date getFechaFactura() {
        return fechaFactura;
    }

    public void setFechaFactura(Date data) {
        this.fechaFactura = data;
    }

    /**
     * True for any positive id. The unset default of 0, and negative ids, count as editable. The
     * setters are not blocked when this is true.
     */
    public boolean isReadOnly()
    {
        return PagoId > 0;
    }

    public BigDecimal getTotalFactura() {
        return totalFactura;
    }

    public void setTotalFactura(BigDecimal totalFactura) {
        this.totalFactura = totalFactura;
    }

    public BigDecimal getPorPagarFactura() {
        return porPagarFactura;
    }

    public void setPorPagarFactura(BigDecimal porPagarFactura) {
        this.porPagarFactura = porPagarFactura;
    }

    public int getFolioFactura() {
        return folioFactura;
    }

    public void setFolioFactura(int folio) {
        this.folioFactura = folio;
    }
}
