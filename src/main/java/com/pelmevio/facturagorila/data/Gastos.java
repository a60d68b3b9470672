/*
 * Names Consulta specialised to Gasto and adds no members of its own.
 */
package com.pelmevio.facturagorila.data;

public class Gastos extends Consulta<Gasto>
{
    public Gastos()
    {
    }
}
