/*
 * Defines the six receipt kinds, each with a numeric code, a lowercase key and a localized title.
 * typeWithValue turns a code back into a constant, and fromString turns a key back into one while
 * ignoring case; both fall back to Factura on anything they do not recognize. toString and
 * fromString round-trip the six keys, which FGClient uses to key its per-type caches and
 * DropboxClient matches to pick folder names.
 */
package com.pelmevio.facturagorila.fragment.display;

import android.content.Context;

import com.pelmevio.facturagorila.R;

public enum ReceiptType{
    /**
     * Codes do not follow declaration order: Honorarios is declared second (ordinal 1) but has
     * code 4, so store and compare getValue(), not ordinal().
     */
    Factura(0),
    Honorarios(4),
    Arrendamiento(1),
    NotaCredito(5),
    CartaPorte(2),
    Donativo(3);
    
    private int value;
    
    ReceiptType(int value){
        this.value = value;
    }
    
    public int getValue(){
        return value;
    }
    
    /**
     * Any code outside 0 to 5, such as -1 or 6, yields Factura, so an unknown code cannot be told
     * apart from a real code 0.
     */
    public static ReceiptType typeWithValue(int value){
        ReceiptType type;
        switch (value) {
        case 0:
            type = Factura;
            break;
        case 1:
            type = Arrendamiento;
            break;
        case 2:
            type = CartaPorte;
            break;
        case 3:
            type = Donativo;
            break;
        case 4:
            type = Honorarios;
            break;
        case 5:
            type = NotaCredito;
            break;
        default:
            type = Factura;
            break;
        }
        return type;
    }
    
    @Override
    public String toString() {
        String result;
        // The default branch is unreachable because all six constants have cases; each result is a
        // key that fromString accepts.
        switch (this) {
        case Factura:
            result = "factura";
            break;
        case Honorarios:
            result = "honorarios";
            break;
        case Arrendamiento:
            result = "arrendamiento";
            break;
        case NotaCredito:
            result = "notacredito";
            break;
        case CartaPorte:
            result = "cartaporte";
            break;
        case Donativo:
            result = "donativo";
            break;
        default:
            result = "factura";
            break;
        }
        return result;
    }
    
    /**
     * A null description throws NullPointerException at the first comparison; any other unmatched
     * text yields Factura.
     */
    public static ReceiptType fromString(String description) {
        ReceiptType type;
        if (description.equalsIgnoreCase("factura")) {
            type = Factura;
        } else if (description.equalsIgnoreCase("arrendamiento")) {
            type = Arrendamiento;
        } else if (description.equalsIgnoreCase("cartaporte")) {
            type = CartaPorte;
        } else if (description.equalsIgnoreCase("donativo")) {
            type = Donativo;
        } else if (description.equalsIgnoreCase("honorarios")) {
            type = Honorarios;
        } else if (description.equalsIgnoreCase("notacredito")) {
            type = NotaCredito;
        } else {
            type = Factura;
        }
        return type;
    }
    
    public String titleByType(Context context) {
        String title;
        // Without a Context no resources can be read, so a null context returns an empty string
        // instead of a title.
        if (context == null) {
            return "";
        }
        switch (this){
        case Factura:
            title = context.getResources().getString(R.string.tipo_comprobante_factura);
            break;
        case Honorarios:
            title = context.getResources().getString(R.string.tipo_comprobante_honorario);
            break;
        case Arrendamiento:
            title = context.getResources().getString(R.string.tipo_comprobante_arrendamiento);
            break;
        case NotaCredito:
            title = context.getResources().getString(R.string.tipo_comprobante_notacredito);
            break;
        case CartaPorte:
            title = context.getResources().getString(R.string.tipo_comprobante_carta);
            break;
        case Donativo:
            title = context.getResources().getString(R.string.tipo_comprobante_donativo);
            break;
        default:
            title = context.getResources().getString(R.string.tipo_comprobante_factura);
            break;
        }
        return title;
    }
}
