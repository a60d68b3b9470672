/*
 * Holds the account-level settings and catalogs loaded for a user: a count of available invoices,
 * a logo path, and lists of bank accounts, units, two-dimensional codes, taxes, fiscal regimes,
 * branches, payment methods and currencies, plus several dates and flags. Two getters,
 * getUnidadesDeMedida and getTipoDeImpuestos, create and keep an empty ArrayList when their field
 * is null, so callers may add to the result directly. Every other list getter returns its field as
 * it is, which can be null. Setters keep the caller's list reference.
 */
package com.pelmevio.facturagorila.data;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Usuario extends BaseDataObject {
	private String DireccionLogo;
	private String NombreDeUsuario;
    private List<CuentaBancaria> CuentasBancarias;
    /**
     * A plain count with no bound enforced here; it starts at 0.
     */
    private int FacturasDisponibles;
    private List<UnidadDeMedida> UnidadesDeMedida;
    private List<CodigoBidimensional> CodigosBidimensionales;
    /**
     * Read through getUsaCodigoBidimensional, a get-prefixed name for a boolean, the same pattern
     * as ConfiguracionCompleta.
     */
    private boolean UsaCodigoBidimensional;
    private Date FechaCaducidadCFDI;
    private List<Impuesto> TipoDeImpuestos;
    private List<RegimenFiscal> RegimenesFiscales;
    private List<Sucursal> Sucursales;
    private List<MetodoDePago> MetodosDePago;
    private List<Moneda> Monedas;
    private Date FechaVigencia;
    private boolean ConfiguracionCompleta;
    private String TipoDocumento;
    private FacturacionReciente FacturacionReciente;   
    
    /**
     * Leaves every field at its default: lists, dates and strings are null, the count is 0 and the
     * flags are false.
     */
    public Usuario(){
    }
    
    public String getNombreDeUsuario() {
        return NombreDeUsuario;
    }

    public void setNombreDeUsuario(String val) {
        NombreDeUsuario = val;
    }

    public int getFacturasDisponibles() {
            return FacturasDisponibles;
    }

    public void setFacturasDisponibles(int val) {
            FacturasDisponibles = val;
    }

    public List<MetodoDePago> getMetodosDePago() {
            return this.MetodosDePago;
    }
    
    public void setMetodosDePago(List<MetodoDePago> val) {
            this.MetodosDePago = val;
    }

    public List<Moneda> getMonedas() {
            return this.Monedas;
    }
    
    public void setMonedas(List<Moneda> val) {
            this.Monedas = val;
    }

    public String getDireccionLogo() {
            return DireccionLogo;
    }
    
    public void setDireccionLogo(String val) {
        DireccionLogo = val;
    }

    public List<CodigoBidimensional> getCodigosBidimensionales() {
            return CodigosBidimensionales;
    }
    
    public void setCodigosBidimensionales(List<CodigoBidimensional> val) {
        this.CodigosBidimensionales = val;
    }

    public boolean getUsaCodigoBidimensional() {
            return UsaCodigoBidimensional;
    }

    public void setUsaCodigoBidimensional(boolean val) {
        this.UsaCodigoBidimensional = val;
    }

    /**
     * Returns the field directly; it is null until setCuentasBancarias is called.
     */
    public List<CuentaBancaria> getCuentasBancarias() {
            return this.CuentasBancarias;
    }

    public void setCuentasBancarias(List<CuentaBancaria> val) {
            this.CuentasBancarias = val;
    }

    public List<RegimenFiscal> getRegimenesFiscales() {
            return RegimenesFiscales;
    }
    public void setRegimenesFiscales(List<RegimenFiscal> val) {
            RegimenesFiscales = val;
    }

    public List<Sucursal> getSucursales() {
            return Sucursales;
    }

    /**
     * The field always ends up holding val, so a null argument leaves getSucursales returning
     * null.
     */
    public void setSucursales(List<Sucursal> val) {
            if (Sucursales == null){
                Sucursales = new ArrayList<Sucursal>();
            }
            this.Sucursales = val;
    }

    public boolean getConfiguracionCompleta() {
            return ConfiguracionCompleta;
    }

    public void setConfiguracionCompleta(boolean val) {
            ConfiguracionCompleta = val;
    }

    public Date getFechaCaducidadCFDI() {
            return FechaCaducidadCFDI;
    }

    public void setFechaCaducidadCFDI(Date val) {
            this.FechaCaducidadCFDI = val;
    }

    public List<UnidadDeMedida> getUnidadesDeMedida() {
            // Creating the list on first read and storing it means items added through the
            // returned list stay with this object, and the getter never returns null.
            if (this.UnidadesDeMedida == null){
                this.UnidadesDeMedida = new ArrayList<UnidadDeMedida>();
            }
            return this.UnidadesDeMedida;
    }

    public void setUnidadesDeMedida(List<UnidadDeMedida> val) {
            this.UnidadesDeMedida = val;
    }

    public Date getFechaVigencia() {
            return FechaVigencia;
    }

    public void setFechaVigencia(Date val) {
        FechaVigencia = val;
    }

    public List<Impuesto> getTipoDeImpuestos() {
        // Same lazy creation as getUnidadesDeMedida, so this getter never returns null, even after
        // setTipoDeImpuestos(null), because the next read replaces null with a new empty list.
        if (this.TipoDeImpuestos == null){
            TipoDeImpuestos = new ArrayList<Impuesto>();
        }
        return this.TipoDeImpuestos;
    }
    
    public void setTipoDeImpuestos(List<Impuesto> val) {
        TipoDeImpuestos = val;
    }

    public String getTipoDocumento() {
            return TipoDocumento;
    }
    
    public void setTipoDocumento(String val) {
        TipoDocumento = val;
    }

    public FacturacionReciente getFacturacionReciente() {
            return FacturacionReciente;
    }

    /**
     * The parameter type is written fully qualified, but it is the same type the field and getter
     * use.
     */
    public void setFacturacionReciente(com.pelmevio.facturagorila.data.FacturacionReciente val) {
            FacturacionReciente = val;
    }
}
