/*
 * Carries one page of a query result: the items in Resultados plus counters for total results,
 * page size, page count and current page, and a type label. Each setter stores its value as given,
 * so the counters are not checked against each other or against the list size.
 */
package com.pelmevio.facturagorila.data;

import java.util.List;

public class Consulta<T> extends BaseDataObject {

    private int TotalResultados;
    private int CantidadPorPagina;
    private int TotalDePaginas;
    private int PaginaActual;
    private String TipoDatoResultado;

    /**
     * Stays null until setResultados is called; no empty list is supplied.
     */
    private List<T> Resultados;

    public int getTotalResultados() {
        return TotalResultados;
    }

    public void setTotalResultados(int totalResultados) {
        TotalResultados = totalResultados;
    }

    public int getCantidadPorPagina() {
        return CantidadPorPagina;
    }

    public void setCantidadPorPagina(int cantidadPorPagina) {
        CantidadPorPagina = cantidadPorPagina;
    }

    public int getTotalDePaginas() {
        return TotalDePaginas;
    }

    public void setTotalDePaginas(int totalDePaginas) {
        TotalDePaginas = totalDePaginas;
    }

    public int getPaginaActual() {
        return PaginaActual;
    }

    public void setPaginaActual(int paginaActual) {
        PaginaActual = paginaActual;
    }

    public String getTipoDatoResultado() {
        return TipoDatoResultado;
    }

    public void setTipoDatoResultado(String tipoDatoResultado) {
        TipoDatoResultado = tipoDatoResultado;
    }

    public List<T> getResultados() {
        return Resultados;
    }

    public void setResultados(List<T> resultados) {
        Resultados = resultados;
    }
}
