/*
 * Plain holder for an account's document type, business name, contact details and postal address,
 * with one getter and setter per field and no logic. Every field starts null except CodigoPostal,
 * which starts at 0.
 */
package com.pelmevio.facturagorila.data;

public class MiCuenta extends BaseDataObject
{

    private String TipoDocumento;

    private String RazonSocial;

    private String CorreoContacto;

    private String NombreDeContacto;

    /**
     * Two independent phone slots; nothing here orders or validates them.
     */
    private String Telefono1;

    private String Telefono2;

    /**
     * Street parts, house numbers included, are kept as text, so any characters entered are stored
     * unchanged.
     */
    private String Calle;

    private String NumeroExterior;

    private String NumeroInterior;

    private String Colonia;

    /**
     * Held as an int: an unset value reads as 0, and any leading zero in the code is not kept.
     */
    private int CodigoPostal;

    /**
     * Region names are stored as plain text, not as ids, unlike Municipio, which carries an id.
     */
    private String NombreEstado;

    private String NombreMunicipio;

    private String NombrePais;

    private String NombrePoblacion;

    public MiCuenta()
    {
    }

    public String getTipoDocumento()
    {
        return TipoDocumento;
    }

    public void setTipoDocumento(String val)
    {
        TipoDocumento = val;
    }

    public String getRazonSocial()
    {
        return RazonSocial;
    }

    public void setRazonSocial(String val)
    {
        RazonSocial = val;
    }

    public String getCorreoContacto()
    {
        return CorreoContacto;
    }

    public void setCorreoContacto(String val)
    {
        CorreoContacto = val;
    }

    public String getNombreDeContacto()
    {
        return NombreDeContacto;
    }

    public void setNombreDeContacto(String val)
    {
        NombreDeContacto = val;
    }

    public String getTelefono1()
    {
        return Telefono1;
    }

    public void setTelefono1(String val)
    {
        Telefono1 = val;
    }

    public String getTelefono2()
    {
        return Telefono2;
    }

    public void setTelefono2(String val)
    {
        Telefono2 = val;
    }

    public String getCalle()
    {
        return Calle;
    }

    public void setCalle(String val)
    {
        Calle = val;
    }

    public String getNumeroExterior()
    {
        return NumeroExterior;
    }

    public void setNumeroExterior(String val)
    {
        NumeroExterior = val;
    }

    public String getNumeroInterior()
    {
        return NumeroInterior;
    }

    public void setNumeroInterior(String val)
    {
        NumeroInterior = val;
    }

    public String getColonia()
    {
        return Colonia;
    }

    public void setColonia(String val)
    {
        Colonia = val;
    }

    public int getCodigoPostal()
    {
        return CodigoPostal;
    }

    /**
     * Accepts any int, negatives included; no range is checked.
     */
    public void setCodigoPostal(int val)
    {
        CodigoPostal = val;
    }

    public String getNombreEstado()
    {
        return NombreEstado;
    }

    public void setNombreEstado(String val)
    {
        NombreEstado = val;
    }

    public String getNombreMunicipio()
    {
        return NombreMunicipio;
    }

    public void setNombreMunicipio(String val)
    {
        NombreMunicipio = val;
    }

    public String getNombrePais()
    {
        return NombrePais;
    }

    public void setNombrePais(String val)
    {
        NombrePais = val;
    }

    public String getNombrePoblacion()
    {
        return NombrePoblacion;
    }

    public void setNombrePoblacion(String val)
    {
        NombrePoblacion = val;
    }
}
