/*
 * Holds a numeric id with its name; both are plain stored values with no defaults.
 */
package com.pelmevio.facturagorila.data;

public class Estado extends BaseDataObject {
    private int EstadoId;
    private String Nombre;

    public int getEstadoId() {
        return EstadoId;
    }

    public void setEstadoId(int estadoId) {
        EstadoId = estadoId;
    }

    public String getNombre() {
        return Nombre;
    }

    public void setNombre(String nombre) {
        Nombre = nombre;
    }
}
