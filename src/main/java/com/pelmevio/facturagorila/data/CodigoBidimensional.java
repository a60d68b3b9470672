/*
 * Holds one CodigoBidimensional record: an id, a description, a series, and a range of folios from
 * FoliosInicio to FoliosFin with the current folio. It also holds counts of folios consumed and
 * remaining, approval and expiry dates, and a SicofiId string. Every setter stores its value
 * unchanged, so nothing here keeps the counts, the current folio and the range consistent with one
 * another.
 */
package com.pelmevio.facturagorila.data;

import java.util.Date;

public class CodigoBidimensional extends BaseDataObject {

	private int CodigoBidimensionalId;

	public int getCodigoBidimensionalId() {
		return CodigoBidimensionalId;
	}

	public void setCodigoBidimensionalId(int val) {
		CodigoBidimensionalId = val;
	}

	private String Descripcion;

	public String getDescripcion() {
		return Descripcion;
	}

	public void setDescripcion(String val) {
		Descripcion = val;
	}

	private int FoliosConsumidos;

	public int getFoliosConsumidos() {
		return FoliosConsumidos;
	}

	public void setFoliosConsumidos(int val) {
		FoliosConsumidos = val;
	}

	private int FoliosRestantes;

	public int getFoliosRestantes() {
		return FoliosRestantes;
	}

	public void setFoliosRestantes(int val) {
		FoliosRestantes = val;
	}

	private int FoliosInicio;

	public int getFoliosInicio() {
		return FoliosInicio;
	}

	public void setFoliosInicio(int val) {
		FoliosInicio = val;
	}

	private int FoliosFin;

	public int getFoliosFin() {
		return FoliosFin;
	}

	public void setFoliosFin(int val) {
		FoliosFin = val;
	}

	/**
	 * The Date objects are stored and returned as given, so changing one from outside changes this
	 * record too.
	 */
	private Date FechaDeAprobacion;

	public Date getFechaDeAprobacion() {
		return FechaDeAprobacion;
	}

	public void setFechaDeAprobacion(Date val) {
		FechaDeAprobacion = val;
	}

	private Date FechaDeExpiracion;

	public Date getFechaDeExpiracion() {
		return FechaDeExpiracion;
	}

	public void setFechaDeExpiracion(Date val) {
		FechaDeExpiracion = val;
	}

	private int FolioActual;

	public int getFolioActual() {
		return FolioActual;
	}

	public void setFolioActual(int val) {
		FolioActual = val;
	}

	private String Serie;

	public String getSerie() {
		return Serie;
	}

	public void setSerie(String val) {
		Serie = val;
	}

	private String SicofiId;

	public String getSicofiId() {
		return SicofiId;
	}

	public void setSicofiId(String val) {
		SicofiId = val;
	}
}
