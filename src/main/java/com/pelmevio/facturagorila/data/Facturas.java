/*
 * Binds the paged query result to a list of Factura items.
 */
package com.pelmevio.facturagorila.data;

public class Facturas extends Consulta<Factura> {
}
