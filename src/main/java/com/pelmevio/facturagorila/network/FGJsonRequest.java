/*
 * RoboSpice request that derives a REST URL from the response class name and sends one Spring
 * RestTemplate call for the chosen verb. Callers set the operation type, the data and optional
 * query params before execution; generateUrl combines them with FGClient.kServiceURL, and
 * loadDataFromNetwork runs the call.
 */
package com.pelmevio.facturagorila.network;

import android.util.Log;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.octo.android.robospice.retry.DefaultRetryPolicy;

import java.lang.reflect.Method;
import java.net.URI;
import java.util.Iterator;
import java.util.Map;

public class FGJsonRequest<T> extends SpringAndroidSpiceRequest<T> {
	
	protected Class<T> clazzType;
	private FGJsonRequestOperationType operationType;
    private T data;
    private Map<String, String> params;

	public FGJsonRequest(Class<T> clazz){
		super(clazz);		
		this.clazzType = clazz;
        this.operationType = FGJsonRequestOperationType.GET;
        this.data = null;
        // A retry count of 0 means a failed request is reported at once instead of being retried.
        this.setRetryPolicy(new DefaultRetryPolicy(0, 0, 1));
	}
	
	@Override
	public T loadDataFromNetwork() throws Exception {
	    
	    String url = generateUrl();
        Log.i("FG", "request to url " + url);
		T result = null;
        // Only GET and POST produce a result; PUT and DELETE return null. GET passes the URL as a
        // string, which RestTemplate expands as a URI template, while the other verbs pass a built
        // URI.
        switch (operationType) {
        case GET:
            result = getRestTemplate().getForObject(url, clazzType);
            break;
        case POST:
            result = getRestTemplate().postForObject(URI.create(url), data, clazzType);
            break;
        case PUT:
            getRestTemplate().put(URI.create(url), data);
            break;
        case DELETE:
            getRestTemplate().delete(URI.create(url));
            break;
        default:
            break;
        }
		return result;
	}
	
	
	/**
	 * For example, class Cliente gives base + "Clientes/", Usuario gives "Usuario/", a name
	 * already ending in "s" gets only "/", and PagoComprobante maps to "PagosComprobante/". With
	 * PUT and data whose id is 7 the result is "Clientes/7"; params {a=1} then add "?a=1&", with
	 * keys and values unencoded and a trailing ampersand.
	 */
	protected String generateUrl(){
	    StringBuilder urlBuilder = new StringBuilder();
	    urlBuilder.append(FGClient.kServiceURL);
	    
	    String urlPart = this.clazzType.getSimpleName();
        if(urlPart.equalsIgnoreCase("PagoComprobante")){
            urlPart = "PagosComprobante";
        }else if(urlPart.equalsIgnoreCase("MobilPayment")){
        	urlPart = "ipn";
        }
	    urlBuilder.append(urlPart);
	    if(urlPart.equals("Usuario")){
	        urlBuilder.append("/");
	    }else if(urlPart.endsWith("s") || urlPart.equalsIgnoreCase("PagosComprobante")
	    		|| urlPart.equalsIgnoreCase("ipn")){
	        urlBuilder.append("/");
	    }else{
	        urlBuilder.append("s/");
	    }
	  
	    
	    // POST puts no id in the path. Other operations with data append the value of
	    // get<class simple name>Id (getPagoComprobanteId for PagosComprobante), or 0 if that call fails.
	    if(operationType != FGJsonRequestOperationType.POST && data != null){
            //append id
            int id = 0;
            try{
                Method idMethod = clazzType.getMethod(String.format("get%sId", clazzType.getSimpleName()));
                id = (Integer)idMethod.invoke(data);
            }catch (Exception ex) {
            }
            urlBuilder.append(id);
	    }
	    
	    // Params appear in the map's own iteration order, which for a HashMap is not insertion
	    // order.
	    if(params != null && params.size() > 0){
	        urlBuilder.append("?");
	        Iterator<Map.Entry<String, String>> iter = params.entrySet().iterator();
	        while(iter.hasNext()){
	            Map.Entry<String, String> pairs = iter.next();
	            String value = pairs.getValue();
	            String key = pairs.getKey();
	            urlBuilder.append(key);
	            urlBuilder.append("=");
	            urlBuilder.append(value);
	            urlBuilder.append("&");
	        }
	    }
	    return urlBuilder.toString();
	}

    public FGJsonRequestOperationType getOperationType() {
        return operationType;
    }

    public void setOperationType(FGJsonRequestOperationType operationType) {
        this.operationType = operationType;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    /**
     * @return the params
     */
    public Map<String, String> getParams() {
        return params;
    }

    /**
     * @param params the params to set
     */
    public void setParams(Map<String, String> params) {
        this.params = params;
    }
}
