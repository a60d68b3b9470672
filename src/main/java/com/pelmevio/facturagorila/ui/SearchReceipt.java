/*
 * Holds the criteria for a receipt search: the chosen date range, both as its list position and as
 * the range object, plus a status, a free-text filter, a branch id and the receipt type.
 */
package com.pelmevio.facturagorila.ui;

import com.pelmevio.facturagorila.fragment.display.ReceiptType;

/**
 * Clase para buscar los comprobantes por rango de fecha, estado y/o busqueda con texto
 */
public class SearchReceipt 
{
	private int rangeDate;
	private String status;
	private String filter;
	private int sucursalId;
	private ReceiptFilterRange range;
	private ReceiptType receiptType;
	
	public SearchReceipt()
	{
		// A new search starts with the all-months range and the Factura type, while status and
		// filter stay null and the branch id and range position stay 0.
		range = new ReceiptFilterRange(0, 0);
		receiptType = ReceiptType.Factura;
	}
	
	public int getRangeDate() {
		return rangeDate;
	}
	public void setRangeDate(int rangeDate) {
		this.rangeDate = rangeDate;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getFilter() {
		return filter;
	}
	public void setFilter(String filter) {
		this.filter = filter;
	}
	public int getSucursalId() {
		return sucursalId;
	}
	public void setSucursalId(int sucursalId) {
		this.sucursalId = sucursalId;
	}
	public ReceiptFilterRange getRange() {
		return range;
	}
	public void setRange(ReceiptFilterRange range) {
		this.range = range;
	}
	public ReceiptType getReceiptType() {
		return receiptType;
	}
	public void setReceiptType(ReceiptType receiptType) {
		this.receiptType = receiptType;
	}
}
