/*
 * Pairs an id with a name. toString returns the name, so the object shows as its name wherever it
 * is turned into text, and a null name comes back as null.
 */
package com.pelmevio.facturagorila.data;

public class RegimenFiscal extends BaseDataObject{
	private int RegimenFiscalId;
	private String Nombre;

	public int getRegimenFiscalId() {
            return RegimenFiscalId;
	}

	public void setRegimenFiscalId(int val) {
            this.RegimenFiscalId = val;
	}

	public String getNombre() {
            return Nombre;
	}

	public void setNombre(String val) {
            this.Nombre = val;
	}

    @Override
    public String toString() {
        return this.getNombre();
    }
}
