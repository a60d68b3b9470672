/*
 * Carries the data of a sign-up as plain properties: identity and login values, contact details, a
 * postal address split into parts, a starting serie and folio, and the names of fiscal regimes as
 * strings. It has no validation or logic. Every setter stores its argument as given, and every
 * getter returns the stored value, which is null or 0 until set.
 */
package com.pelmevio.facturagorila.data;

import java.util.List;

public class Registro extends BaseDataObject {
	private String RFC;
	private String Email;
	private String Password;
	private String RazonSocial;
	/**
	 * Free text; nothing here limits it to a fixed set of values.
	 */
	private String TipoDocumento;
	private String CorreoContacto;
	private String NombreDeContacto;
	private String Telefono1;
	private String Telefono2;
	private String Calle;
	private String NumeroExterior;
	private String NumeroInterior;
	private String Colonia;
	/**
	 * Stored as an int, so 0 is what an unset postal code reads as.
	 */
	private int CodigoPostal;
	private String CodigoReferido;
	private String NombreEstado;
	private String NombreMunicipio;
	private String NombrePais;
	private String NombrePoblacion;
	/**
	 * This Serie and Folio pair belongs to the sign-up itself; Sucursal keeps its own separate
	 * Serie and Folio.
	 */
	private String Serie;
	private int Folio;
	/**
	 * Fiscal regimes are kept here as plain strings, unlike Usuario, which holds RegimenFiscal
	 * objects.
	 */
	private List<String> RegimenesFiscales;

	/**
	 * Calls BaseDataObject's no-arg constructor explicitly; all fields start as null or 0.
	 */
	public Registro(){
		super();
	}

	public String getTipoDocumento() {
		return TipoDocumento;
	}

	public void setTipoDocumento(String val) {
		this.TipoDocumento = val;
	}

	public String getRFC() {
		return RFC;
	}

	public void setRFC(String val) {
		this.RFC = val;
	}

	public String getEmail() {
		return Email;
	}

	public void setEmail(String val) {
		this.Email = val;
	}

	public String getPassword() {
		return Password;
	}

	public void setPassword(String val) {
		this.Password = val;
	}

	public String getRazonSocial() {
		return RazonSocial;
	}

	public void setRazonSocial(String val) {
		this.RazonSocial = val;
	}

	public String getCorreoContacto() {
		return CorreoContacto;
	}

	public void setCorreoContacto(String val) {
		this.CorreoContacto = val;
	}

	public String getNombreDeContacto() {
		return NombreDeContacto;
	}

	public void setNombreDeContacto(String val) {
		this.NombreDeContacto = val;
	}

	public String getTelefono1() {
		return Telefono1;
	}

	public void setTelefono1(String val) {
		this.Telefono1 = val;
	}

	public String getTelefono2() {
		return Telefono2;
	}

	public void setTelefono2(String val) {
		this.Telefono2 = val;
	}

	public String getCalle() {
		return Calle;
	}

	public void setCalle(String val) {
		this.Calle = val;
	}

	public String getNumeroExterior() {
		return NumeroExterior;
	}

	public void setNumeroExterior(String val) {
		this.NumeroExterior = val;
	}

	public String getNumeroInterior() {
		return NumeroInterior;
	}

	public void setNumeroInterior(String val) {
		this.NumeroInterior = val;
	}

	public String getColonia() {
		return Colonia;
	}

	public void setColonia(String val) {
		this.Colonia = val;
	}

	public int getCodigoPostal() {
		return CodigoPostal;
	}

	public void setCodigoPostal(int val) {
		this.CodigoPostal = val;
	}

	public String getNombreEstado() {
		return NombreEstado;
	}

	public void setNombreEstado(String val) {
		this.NombreEstado = val;
	}

	public String getNombreMunicipio() {
		return NombreMunicipio;
	}

	public void setNombreMunicipio(String val) {
		this.NombreMunicipio = val;
	}

	public String getNombrePais() {
		return NombrePais;
	}

	public void setNombrePais(String val) {
		this.NombrePais = val;
	}

	public String getNombrePoblacion() {
		return NombrePoblacion;
	}

	public void setNombrePoblacion(String val) {
		this.NombrePoblacion = val;
	}

	public String getSerie() {
		return Serie;
	}

	public void setSerie(String val) {
		this.Serie = val;
	}

	public int getFolio() {
		return Folio;
	}

	public void setFolio(int val) {
		this.Folio = val;
	}

	public String getCodigoReferido() {
		return CodigoReferido;
	}

	public void setCodigoReferido(String val) {
		this.CodigoReferido = val;
	}

	/**
	 * Returns the stored list itself, so changes made through it show up in this object. It is
	 * null until setRegimenesFiscales is called.
	 */
	public List<String> getRegimenesFiscales() {
		return RegimenesFiscales;
	}

	/**
	 * Keeps the caller's list reference rather than a copy, so later edits to that list are seen
	 * here too.
	 */
	public void setRegimenesFiscales(List<String> val) {
		this.RegimenesFiscales = val;
	}

}
