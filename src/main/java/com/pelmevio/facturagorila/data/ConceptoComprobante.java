/*
 * Holds one line of a receipt: its description, quantity, unit price, subtotal and the Concepto it
 * comes from. Quantity and unit price never read as null, defaulting to 1 and 0. SubTotal is
 * stored as set and is never computed from them.
 */
package com.pelmevio.facturagorila.data;

import java.math.BigDecimal;

public class ConceptoComprobante extends BaseDataObject {
	
	/**
	 * Starts at -1, so a line that was never given a position reads as -1.
	 */
	private int Index = -1;
	
	public int getIndex(){
		return Index;
	}
	
	public void setIndex(int val){
		Index = val;
	}
	
	private String Descripcion;
	
	public String getDescripcion()
	{
		return Descripcion;
	}
	
	public void setDescripcion(String val)
	{
		Descripcion = val;
	}
	
	private BigDecimal Cantidad;
	
	public BigDecimal getCantidad()
	{
		// A missing quantity reads as 1 and is stored, so later reads return that same object.
		if(Cantidad == null){
			Cantidad = BigDecimal.ONE;
		}
		return Cantidad;
	}
	
	public void setCantidad(BigDecimal val)
	{
		Cantidad = val;
	}
	
	private int ConceptoId;

	public int getConceptoId()
	{
		return ConceptoId;
	}
	
	public void setConceptoId(int val)
	{
		ConceptoId = val;
	}
	
	/**
	 * The separate ConceptoId field is not updated when this field is set.
	 */
	private Concepto Concepto;

	public Concepto getConcepto()
	{
		return Concepto;
	}
	
	public void setConcepto(Concepto val)
	{
		Concepto = val;
	}
	
	private BigDecimal PrecioUnitario;
	
	public BigDecimal getPrecioUnitario()
	{
		if(PrecioUnitario == null)
		{
			PrecioUnitario = BigDecimal.ZERO; 
		}
		return PrecioUnitario;
	}
	
	public void setPrecioUnitario(BigDecimal val)
	{
		PrecioUnitario = val;
	}
	
	private BigDecimal SubTotal;
	
	public BigDecimal getSubTotal()
	{
		return SubTotal;
	}
	
	public void setSubTotal(BigDecimal val)
	{
		SubTotal = val;
	}
}
