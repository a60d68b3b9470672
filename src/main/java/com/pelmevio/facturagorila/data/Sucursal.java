/*
 * Holds an id, a name, a Direccion, and a serie with a folio number; toString returns the name, so
 * text displays show the name.
 */
package com.pelmevio.facturagorila.data;

public class Sucursal extends BaseDataObject{
	private int SucursalId;
	private String Nombre;
	/**
	 * The field shares its type's name; the getter and setter still compile because Java reads
	 * that name as the type wherever a type is expected.
	 */
	private Direccion Direccion;
	private String Serie;
	private int Folio;

	public int getSucursalId() {
		return SucursalId;
	}

	public void setSucursalId(int val) {
		this.SucursalId = val;
	}

	public String getNombre() {
		return Nombre;
	}

	public void setNombre(String val) {
		this.Nombre = val;
	}

	public Direccion getDireccion() {
		return Direccion;
	}

	public void setDireccion(Direccion val) {
		this.Direccion = val;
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

    @Override
    public String toString() {
        return this.getNombre();
    }

}
