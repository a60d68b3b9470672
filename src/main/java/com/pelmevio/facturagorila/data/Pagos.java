/*
 * An empty Consulta specialised to Pago items; all of its behaviour comes from Consulta.
 */
package com.pelmevio.facturagorila.data;

public class Pagos extends Consulta<Pago>{	
	public Pagos(){
		super();        
	}
}
