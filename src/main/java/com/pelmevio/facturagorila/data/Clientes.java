/*
 * Consulta specialised to Cliente elements, adding only a constructor that calls super.
 */
package com.pelmevio.facturagorila.data;

public class Clientes extends Consulta<Cliente> {

	public Clientes() {
		super();
	}

}
