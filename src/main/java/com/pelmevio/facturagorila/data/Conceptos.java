/*
 * Binds the paged query result to a list of Concepto items.
 */
package com.pelmevio.facturagorila.data;

public class Conceptos extends Consulta<Concepto> {
}
