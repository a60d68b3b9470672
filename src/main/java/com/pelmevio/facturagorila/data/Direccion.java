/*
 * Stores a postal address as separate parts plus an optional ready-made full text, and turns it
 * into one display line. getFullAddress prefers the full text and otherwise joins the parts in
 * street-to-country order. toString returns that same line, so the object can be shown directly.
 */
package com.pelmevio.facturagorila.data;

import android.text.TextUtils;

public class Direccion extends BaseDataObject {
    private int DireccionId;
    private String Calle;
    private String NumeroExterior;
    private String NumeroInterior;
    private String Colonia;
    /**
     * Kept as an int, so a leading zero is not preserved and 0 means no postal code, which
     * getFullAddress skips.
     */
    private int CodigoPostal;
    private String NombreEstado;
    private String NombreMunicipio;
    /**
     * Defaults to a fixed country name, so the country appears in the built address unless it is
     * set to null.
     */
    private String NombrePais = "México";
    private String NombrePoblacion;
    private String DireccionCompleta;

    public int getDireccionId() {
        return DireccionId;
    }

    public void setDireccionId(int direccionId) {
        DireccionId = direccionId;
    }

    public String getCalle() {
        return Calle;
    }

    public void setCalle(String calle) {
        Calle = calle;
    }

    public String getNumeroExterior() {
        return NumeroExterior;
    }

    public void setNumeroExterior(String numeroExterior) {
        NumeroExterior = numeroExterior;
    }

    public String getNumeroInterior() {
        return NumeroInterior;
    }

    public void setNumeroInterior(String numeroInterior) {
        NumeroInterior = numeroInterior;
    }

    public String getColonia() {
        return Colonia;
    }

    public void setColonia(String colonia) {
        Colonia = colonia;
    }

    public int getCodigoPostal() {
        return CodigoPostal;
    }

    public void setCodigoPostal(int codigoPostal) {
        CodigoPostal = codigoPostal;
    }

    public String getNombreEstado() {
        return NombreEstado;
    }

    public void setNombreEstado(String nombreEstado) {
        NombreEstado = nombreEstado;
    }

    public String getNombreMunicipio() {
        return NombreMunicipio;
    }

    public void setNombreMunicipio(String nombreMunicipio) {
        NombreMunicipio = nombreMunicipio;
    }

    public String getNombrePais() {
        return NombrePais;
    }

    public void setNombrePais(String nombrePais) {
        NombrePais = nombrePais;
    }

    public String getNombrePoblacion() {
        return NombrePoblacion;
    }

    public void setNombrePoblacion(String nombrePoblacion) {
        NombrePoblacion = nombrePoblacion;
    }

    public String getDireccionCompleta() {
        return DireccionCompleta;
    }

    public void setDireccionCompleta(String direccionCompleta) {
        DireccionCompleta = direccionCompleta;
    }

    public String getFullAddress() {
        String fullAddress;
        // TextUtils.isEmpty treats null and "" alike, so an empty full text falls through to
        // building from the parts.
        if (!TextUtils.isEmpty(DireccionCompleta)) {
            fullAddress = DireccionCompleta;
        } else {
            StringBuilder fullAddressBuilder = new StringBuilder();
            // Each part that is present appends itself and one trailing space; null parts are
            // skipped and leave no gap.
            if (Calle != null) {
                fullAddressBuilder.append(Calle);
                fullAddressBuilder.append(" ");
            }
            if (NumeroExterior != null) {
                fullAddressBuilder.append("#");
                fullAddressBuilder.append(NumeroExterior);
                fullAddressBuilder.append(" ");
            }
            if (NumeroInterior != null) {
                fullAddressBuilder.append("-");
                fullAddressBuilder.append(NumeroInterior);
                fullAddressBuilder.append(" ");
            }
            if (Colonia != null) {
                fullAddressBuilder.append(Colonia);
                fullAddressBuilder.append(" ");
            }

            if (NombrePoblacion != null) {
                // Swaps the space left by the previous part for ", " so town, municipality and
                // state are comma-separated; this assumes the builder already holds at least one
                // earlier part.
                fullAddressBuilder.replace(
                        fullAddressBuilder.length() - 1,
                        fullAddressBuilder.length(),
                        ", ");
                fullAddressBuilder.append(NombrePoblacion);
                fullAddressBuilder.append(" ");
            }

            if (NombreMunicipio != null) {
                fullAddressBuilder.replace(
                        fullAddressBuilder.length() - 1,
                        fullAddressBuilder.length(),
                        ", ");
                fullAddressBuilder.append(NombreMunicipio);
                fullAddressBuilder.append(" ");
            }

            if (NombreEstado != null) {
                fullAddressBuilder.replace(
                        fullAddressBuilder.length() - 1,
                        fullAddressBuilder.length(),
                        ", ");
                fullAddressBuilder.append(NombreEstado);
                fullAddressBuilder.append(" ");
            }

            // The country follows a plain space, with no comma before it.
            if (NombrePais != null) {
                fullAddressBuilder.append(NombrePais);
                fullAddressBuilder.append(" ");
            }

            // Only positive codes are written; the leading space here plus the country's trailing
            // space leaves two spaces before "C.P.".
            if (CodigoPostal > 0) {
                fullAddressBuilder.append(" C.P. ");
                fullAddressBuilder.append(CodigoPostal);
                fullAddressBuilder.append(" ");
            }

            // Example: Calle "Reforma", NumeroExterior "12", Colonia "Centro", NombreMunicipio and
            // NombreEstado "Puebla", the default country and CodigoPostal 72000 give "Reforma #12
            // Centro, Puebla, Puebla México  C.P. 72000 ", ending in a space.
            fullAddress = fullAddressBuilder.toString();
        }
        return fullAddress;
    }

    @Override
    public String toString() {
        return getFullAddress();
    }
}
