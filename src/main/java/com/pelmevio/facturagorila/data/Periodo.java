/*
 * Holds a year and a month as plain ints with no range checks, so any values, including 0, are
 * accepted.
 */
package com.pelmevio.facturagorila.data;

public class Periodo extends BaseDataObject {
    private int Año;
    private int Mes;

    public int getAño() {
        return Año;
    }

    public void setAño(int val) {
        this.Año = val;
    }

    public int getMes() {
        return Mes;
    }

    public void setMes(int val) {
        this.Mes = val;
    }
}
