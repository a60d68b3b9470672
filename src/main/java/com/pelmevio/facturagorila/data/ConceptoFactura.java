/*
 * Holds one invoice line: description, quantity, unit price, subtotal and a linked concept by id
 * and by object. Quantity and unit price fill in defaults on first read, so arithmetic on them
 * does not see null, while the subtotal is stored as given.
 */
package com.pelmevio.facturagorila.data;

import java.math.BigDecimal;

public class ConceptoFactura extends BaseDataObject {

    /**
     * Starts at -1 until setIndex assigns a value.
     */
    private int Index = -1;

    private String Descripcion;
    private BigDecimal Cantidad;
    private int ConceptoId;
    private Concepto Concepto;
    private BigDecimal PrecioUnitario;
    private BigDecimal SubTotal;

    public int getIndex() {
        return Index;
    }

    public void setIndex(int index) {
        Index = index;
    }

    public String getDescripcion() {
        return Descripcion;
    }

    public void setDescripcion(String descripcion) {
        Descripcion = descripcion;
    }

    public BigDecimal getCantidad() {
        // A null quantity becomes 1 and is stored, so later reads return the same value.
        if(Cantidad == null) {
            Cantidad = BigDecimal.ONE;
        }
        return Cantidad;
    }

    public void setCantidad(BigDecimal cantidad) {
        Cantidad = cantidad;
    }

    public int getConceptoId() {
        return ConceptoId;
    }

    public void setConceptoId(int conceptoId) {
        ConceptoId = conceptoId;
    }

    public Concepto getConcepto() {
        return Concepto;
    }

    public void setConcepto(Concepto concepto) {
        Concepto = concepto;
    }

    public BigDecimal getPrecioUnitario() {
        // A null price becomes zero and is kept in the field.
        if (PrecioUnitario == null){
            PrecioUnitario = BigDecimal.ZERO;
        }
        return PrecioUnitario;
    }

    public void setPrecioUnitario(BigDecimal precioUnitario) {
        PrecioUnitario = precioUnitario;
    }

    public BigDecimal getSubTotal() {
        return SubTotal;
    }

    public void setSubTotal(BigDecimal subTotal) {
        SubTotal = subTotal;
    }

}
