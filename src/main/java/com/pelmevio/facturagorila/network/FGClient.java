/*
 * Holds session state for the app: the logged-in user, the logo, one cache per data kind, one
 * Comprobantes cache and one search filter per receipt type, and static lists for the filter
 * menus. Cache getters create an empty object on first use, so they never return null, and the
 * generic getCacheObject and setCacheObject dispatch by class to those getters and setters. logOut
 * drops every per-session field and clears the stored login, while the static lists stay built for
 * the rest of the process.
 */
package com.pelmevio.facturagorila.network;

import android.graphics.Bitmap;

import com.pelmevio.facturagorila.data.BaseDataObject;
import com.pelmevio.facturagorila.data.Clientes;
import com.pelmevio.facturagorila.data.Comprobantes;
import com.pelmevio.facturagorila.data.Conceptos;
import com.pelmevio.facturagorila.data.Facturas;
import com.pelmevio.facturagorila.data.Gastos;
import com.pelmevio.facturagorila.data.Pagos;
import com.pelmevio.facturagorila.data.Usuario;
import com.pelmevio.facturagorila.fragment.display.ReceiptType;
import com.pelmevio.facturagorila.ui.ReceiptFilterRange;
import com.pelmevio.facturagorila.ui.SearchReceipt;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FGClient {
    
    /**
     * The base can be replaced through the facturagorila.servicio system property; FGJsonRequest
     * appends class-derived paths directly after it, so the value must end with a slash.
     */
    public static final String kServiceURL = System.getProperty("facturagorila.servicio", "https://app.invoicing.example/v1/api/");
	public static final String kUserAgent = "Invoicing App Client (YOUR_CLIENT_ID)";
	
    private Usuario user;
    private Conceptos conceptosCache;
    private Clientes clientesCache;
    private Gastos gastosCache;
    private Pagos pagosCache;
    /**
     * Keyed by ReceiptType.toString(), so there is at most one Comprobantes per receipt type;
     * filterCache is keyed the same way.
     */
    private Map<String, Comprobantes> comprobantes;
    private String authKey;

    private Bitmap logo;
    
    private Map<String, SearchReceipt> filterCache;
    
	/**
	 * Static, so these lists are shared by every caller and are not reset by logOut.
	 */
	private static List<String> meses;
    private static List<String> receiptStates;
    private static List<ReceiptFilterRange> receiptFilterRanges;
    
	private static FGClient sharedInstance = null;
	
	protected FGClient(){
		
	}
	
	public static FGClient getInstance(){
		if(sharedInstance == null){
			sharedInstance = new FGClient();			
		}
		return sharedInstance;
	}
	
    public boolean isLogged(){
        return user != null;
    }

	public void logOut(){
	    user = null;
        conceptosCache = null;
        logo = null;
        clientesCache = null;
        facturasCache = null;
        gastosCache = null;
        pagosCache = null;
        comprobantes = null;
        filterCache = null;
        UserConfiguration.getInstance().setLogin(null, null);
	}
    
    public Usuario getUser() {
        return user;
    }

    public void setUser(Usuario user) {
        this.user = user;
    }

    public Conceptos getConceptosCache() {
        if(conceptosCache == null){
            this.conceptosCache = new Conceptos();
        }
        return conceptosCache;
    }

    public void setConceptosCache(Conceptos conceptosCache) {
        this.conceptosCache = conceptosCache;
    }

    private Facturas facturasCache;
    public Facturas getFacturasCache(){
    	if(facturasCache == null){
    		facturasCache = new Facturas();
    	}
    	return facturasCache;
    }
    
    public void setFacturasCache(Facturas value){
    	this.facturasCache = value;
    }

    public void setGastosCache(Gastos value) {
        this.gastosCache = value;
    }
    
    public Gastos getGastosCache() {
        if (gastosCache == null) {
            gastosCache = new Gastos();
        }
        return gastosCache;
    }
    
    public Clientes getClientesCache() {
        if (clientesCache == null) {
            clientesCache = new Clientes();
        }
        return clientesCache;
    }
    
    public Pagos getPagosCache() {
        if (pagosCache == null) {
            pagosCache = new Pagos();
        }
        return pagosCache;
    }

    public void setPagosCache(Pagos pagosCache) {
        this.pagosCache = pagosCache;
    }
    
    /**
     * Replaces any cached entry for the same receipt type; a null argument only makes sure the map
     * exists.
     */
    public void setComprobantes(Comprobantes data){
        if(comprobantes == null){
            comprobantes = new HashMap<String, Comprobantes>(6);
        }
        if(data != null){
            comprobantes.put(data.receiptType.toString(), data);
        }
    }

    public void setClientesCache(Clientes clientesCache) {
        this.clientesCache = clientesCache;
    }
    
    /**
     * Comprobantes have no branch here and, like any other unlisted class, get the Conceptos
     * cache; per-type Comprobantes come from the ReceiptType overload.
     */
    public BaseDataObject getCacheObject(Class classType){
        BaseDataObject result;
        if(classType.equals(Clientes.class)){
            result = getClientesCache();
        }else if(classType.equals(Facturas.class)){
            result = getFacturasCache();
        }else if(classType.equals(Gastos.class)){
            result = getGastosCache();
        }else if(classType.equals(Pagos.class)){
        	result = getPagosCache();
        }else{
            result = getConceptosCache();
        }
        
        return result;
    }
    
    /**
     * On a miss, creates an empty Comprobantes tagged with the type and stores it, so later calls
     * for the same type return that same instance. A null receiptType throws NullPointerException.
     */
    public BaseDataObject getCacheObject(ReceiptType receiptType){
        if(comprobantes == null){
            comprobantes = new HashMap<String, Comprobantes>(6);
        }
        
        Comprobantes result = comprobantes.get(receiptType.toString());
        if(result == null){
            result = new Comprobantes();
            result.receiptType = receiptType;
            comprobantes.put(receiptType.toString(), result);
        }
        return result;
    }
    
    /**
     * The object is cast to the type chosen by classType, so a mismatch throws ClassCastException;
     * any unlisted class is treated as Conceptos.
     */
    public void setCacheObject(BaseDataObject object, Class classType){
        if(classType.equals(Clientes.class)){
            setClientesCache((Clientes)object);
        }else if(classType.equals(Facturas.class)){
            setFacturasCache((Facturas)object);
        }else if(classType.equals(Gastos.class)){
            setGastosCache((Gastos)object);
        }else if(classType.equals(Pagos.class)){
        	setPagosCache((Pagos)object);
        }else if(classType.equals(Comprobantes.class)){
            setComprobantes((Comprobantes)object);
        }else{
            setConceptosCache((Conceptos)object);
        }
    }
    
    public Bitmap getLogo(){
    	return this.logo;
    }

    public void setLogo(Bitmap logo){
    	this.logo = logo;
    }
    
    /**
     * Built once with six fixed labels in a fixed order, and the same mutable list is returned
     * every time, so one caller's edits are seen by all others.
     */
    public List<String> getReceiptStates(){
        if(receiptStates == null){
            receiptStates = new ArrayList<String>(6);
            receiptStates.add("Todas");
            receiptStates.add("Creada");
            receiptStates.add("Enviada");
            receiptStates.add("Pagada");
            receiptStates.add("Cancelada");
            receiptStates.add("Borrador");
        }
        return receiptStates;
    }
    
    /**
     * Starts with a (0, 0) entry, then lists month-year pairs newest first, from the current month
     * back to month 1 of 2011. Months are 1-based: when Calendar.MONTH is 2, the current year
     * contributes months 3, 2 and 1, and each earlier year contributes 12 down to 1.
     */
    public List<ReceiptFilterRange> getReceiptFilterRanges() {
        // Computed once per process from the clock at the first call, so the list gains no new
        // months while the process keeps running.
        if(receiptFilterRanges == null){
            receiptFilterRanges = new ArrayList<ReceiptFilterRange>();
            receiptFilterRanges.add(new ReceiptFilterRange(0, 0));
            Calendar current = Calendar.getInstance();
            for(int year = current.get(Calendar.YEAR); year >= 2011; year--){
                if(year == current.get(Calendar.YEAR)){
                    for(int mes = current.get(Calendar.MONTH) + 1; mes > 0; mes--){
                        receiptFilterRanges.add(new ReceiptFilterRange(mes, year));                    
                    }
                }else{
                    for(int mes = 12; mes > 0; mes--){
                        receiptFilterRanges.add(new ReceiptFilterRange(mes, year));                    
                    }
                }
            }
        }
        return receiptFilterRanges;
    }
	
	/**
	 * Index i holds the name of month i + 1, matching the 1-based months of the filter ranges.
	 */
	public List<String> getMeses(){
		if(meses == null){
			meses = new ArrayList<String>(12);
			meses.add("Enero");
			meses.add("Febrero");
			meses.add("Marzo");
			meses.add("Abril");
			meses.add("Mayo");
			meses.add("Junio");
			meses.add("Julio");
			meses.add("Agosto");
			meses.add("Septiembre");
			meses.add("Octubre");
			meses.add("Noviembre");
			meses.add("Diciembre");
		}
		return meses;
	}
	
	/**
	 * Creates and stores a SearchReceipt tagged with the type on first request, so changes a
	 * caller makes to the returned filter are still there on the next call.
	 */
	public SearchReceipt getFilterByReceiptType(ReceiptType type){
        if(filterCache == null){
            filterCache = new HashMap<String, SearchReceipt>(6);
        }
        
        SearchReceipt result = filterCache.get(type.toString());
        if(result == null){
            result = new SearchReceipt();
            filterCache.put(type.toString(), result);
            result.setReceiptType(type);
        }
        return result;        
	}
    	
    /**
     * Passing null removes the stored filter, so the next getFilterByReceiptType call starts from
     * a new SearchReceipt.
     */
    public void setFilterReceiptbyType(SearchReceipt filter, ReceiptType type){
        if(filterCache == null){
            filterCache = new HashMap<String, SearchReceipt>(6);
        }
        if(filter != null){
            filterCache.put(type.toString(), filter);
        }else{
            filterCache.remove(type.toString());
        }
    }
	
}
