/*
 * Holds one amount recorded against a Comprobante, with its date, notes, payment-method and
 * bank-account ids and their display descriptions. It also holds a copy of four figures from that
 * Comprobante, which setComprobante takes. The constructor stamps the current time as the date,
 * and isReadOnly treats any positive id as an already stored record. The Comprobante-side figures
 * also have their own setters, so they can be filled from a Comprobante or one at a time.
 */
package com.pelmevio.facturagorila.data;

import java.math.BigDecimal;
import java.util.Date;

public class PagoComprobante extends BaseDataObject{
    private int PagoComprobanteId;
	private int ComprobanteId;
    private int CuentaBancariaId;
	private BigDecimal Cantidad;    
    private String Notas;
    private Date Fecha;
    private int MetodoDePagoId;
    private String DescripcionMetodoPago;
    private String DescripcionCuentaBancaria;
    
    /**
     * These four fields are snapshots of the Comprobante at the time they were set; nothing in
     * this class refreshes them if the Comprobante changes afterwards.
     */
    private Date fechaFactura;   
    private int folioFactura;
    private BigDecimal porPagarFactura;
    private BigDecimal totalFactura;     // (mxn)
    
    public PagoComprobante(){
        // A new record defaults to the moment it is built; a caller loading a stored record
        // overwrites the date through setFecha.
        this.Fecha = new Date();
    }
    
    public int getPagoComprobanteId() {
        return PagoComprobanteId;
    }
    public void setPagoComprobanteId(int val){
        this.PagoComprobanteId = val; 
    }
    
    public BigDecimal getCantidad(){
        return this.Cantidad;
    }
    
    public void setCantidad(BigDecimal val){
        this.Cantidad = val;
    }
    
    public String getNotas() {
        return Notas;
    }
    
    public void setNotas(String val) {
        this.Notas = val;
    }
    
    public Date getFecha() {
        return Fecha;
    }
    
    public void setFecha(Date val) {
        this.Fecha = val;
    }
    
    public int getComprobanteId() {
        return ComprobanteId;
    }
    
    public void setComprobanteId(int val) {
        this.ComprobanteId = val;
    }
    
    public int getCuentaBancariaId() {
        return CuentaBancariaId;
    }

    public void setCuentaBancariaId(int val) {
        this.CuentaBancariaId = val;
    }

    public String getDescripcionCuentaBancaria() {
        return DescripcionCuentaBancaria;
    }

    public void setDescripcionCuentaBancaria(String val) {
        this.DescripcionCuentaBancaria = val;
    }

    public int getMetodoDePagoId() {
        return MetodoDePagoId;
    }
    
    public void setMetodoDePagoId(int val) {
        this.MetodoDePagoId = val;
    }

    public String getDescripcionMetodoPago() {
        return DescripcionMetodoPago;
    }
    
    public void setDescripcionMetodoPago(String val) {
        this.DescripcionMetodoPago = val;
    }
    
    /**
     * Copies the id, date, amount still owed, total in MXN and folio from factura at the moment of
     * the call. A null factura throws NullPointerException on the first line, before any field
     * changes.
     */
    public void setComprobante(final Comprobante factura){
        this.ComprobanteId = factura.getComprobanteId();
        this.fechaFactura = factura.getFecha();
        this.porPagarFactura = factura.getTotalPorPagar();
        this.totalFactura = factura.getTotalFacturaEnMXN();
        this.folioFactura = factura.getFolio();
    }
    
    /**
     * Reads the value written by setFechaFactura or setComprobante; the getter and setter here use
     * different suffixes, Comprobante and Factura.
     */
    public Date getFechaComprobante(){
        return this.fechaFactura;
    }
    
    public void setFechaFactura(Date data){
        this.fechaFactura = data;
    }
    
    /**
     * The id stays 0 until one is assigned, so a fresh object gives false. After
     * setPagoComprobanteId(15) it gives true, and so would any other positive id.
     */
    public boolean isReadOnly(){
        return this.PagoComprobanteId > 0;
    }

    public BigDecimal getTotalComprobante() {
        return this.totalFactura;
    }

    public void setTotalFactura(BigDecimal totalFactura) {
        this.totalFactura = totalFactura;
    }

    public BigDecimal getPorPagarComprobante() {
        return porPagarFactura;
    }

    public void setPorPagarFactura(BigDecimal porPagarFactura) {
        this.porPagarFactura = porPagarFactura;
    }

    public int getFolioComprobante() {
        return folioFactura;
    }

    public void setFolioFactura(int folio) {
        this.folioFactura = folio;
    }
}
