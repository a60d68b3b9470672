/*
 * Pairs an id with a name. toString returns that name, so the object displays as its name wherever
 * it is turned into text.
 */
package com.pelmevio.facturagorila.data;

public class UnidadDeMedida extends BaseDataObject{
	private int UnidadDeMedidaId;
	private String Nombre;

        public UnidadDeMedida(){
            super();
        }
        
	public int getUnidadDeMedidaId() {
            return UnidadDeMedidaId;
	}

	public void setUnidadDeMedidaId(int val) {
		this.UnidadDeMedidaId = val;
	}

	public String getNombre() {
            return Nombre;
	}

	public void setNombre(String val) {
		this.Nombre = val;
	}

        @Override
        public String toString(){
            return this.getNombre();
        }
}
