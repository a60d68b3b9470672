/*
 * Holds a catalogue item, either product or service, with its price, unit and the taxes that apply
 * to it. The taxes are kept as one comma-separated string of integer ids in IDsImpuestosAplica.
 * addImpuestoId, removeImpuestoId and hasImpuesto edit and query that string by exact token match.
 * getImpuestos turns it into Impuesto objects by looking each id up in the current user's tax list
 * from FGClient.
 */
package com.pelmevio.facturagorila.data;

import android.text.TextUtils;
import android.util.Log;

import com.pelmevio.facturagorila.network.FGClient;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class Concepto extends BaseDataObject {

	public static final String ConceptoTipoProducto = "Producto";
	public static final String ConceptoTipoServicio = "Servicio";

	/**
	 * Starts as a Producto with an empty key, description and tax list, so the string helpers find
	 * no ids instead of meeting null. Precio stays null.
	 */
	public Concepto()
	{
		setTipo(ConceptoTipoProducto);
		Clave = "";
		Descripcion = "";
		IDsImpuestosAplica = "";
	}

	private int ConceptoId;
	
	public int getConceptoId()
	{
		return ConceptoId;
	}
	
	public void setConceptoId(int val)
	{
		ConceptoId = val;
	}
	
	private String Descripcion;
	
	public String getDescripcion()
	{
		return Descripcion;
	}
	
	public void setDescripcion(String val)
	{
		Descripcion = val;
	}
	
	private String Clave;
	
	public String getClave()
	{
		return Clave;
	}
	
	public void setClave(String val)
	{
		Clave = val;
	}
	
	private BigDecimal Precio;

	public BigDecimal getPrecio()
	{
		return Precio;
	}
	
	public void setPrecio(BigDecimal val)
	{
		Precio = val;
	}
	
	private String Tipo;

	public String getTipo()
	{
		return Tipo;
	}
	
	public void setTipo(String val)
	{
		Tipo = val;
	}
	
	private String UnidadDeMedida;
	
	public String getUnidadDeMedida()
	{
		return UnidadDeMedida;
	}
	
	public void setUnidadDeMedida(String val)
	{
		UnidadDeMedida = val;
	}
	
	private int UnidadDeMedidaId;
	
	public int getUnidadDeMedidaId()
	{
		return UnidadDeMedidaId;
	}
	
	public void setUnidadDeMedidaId(int val)
	{
		UnidadDeMedidaId = val;
	}
	
	/**
	 * Holds comma-separated integer ids with no spaces, such as "3,5,7". Tokens are compared as
	 * exact strings, so " 5" does not match 5.
	 */
	private String IDsImpuestosAplica;
	
	public String getIDsImpuestosAplica()
	{
		return IDsImpuestosAplica;
	}
	
	public void setIDsImpuestosAplica(String val)
	{
		IDsImpuestosAplica = val;
	}

	/**
	 * Appends the id only when no token equals it, so adding the same id twice keeps one copy.
	 * Example: "3,5" plus 7 gives "3,5,7", "3,5" plus 5 stays "3,5", and "3," plus 7 gives "3,7".
	 */
	public void addImpuestoId(int id){
		if(this.IDsImpuestosAplica == null || this.IDsImpuestosAplica.isEmpty()){
			this.IDsImpuestosAplica = String.valueOf(id);
		}else{
			String ids[] = IDsImpuestosAplica.split(",");
			// split drops trailing empty tokens, so a value made only of commas yields an empty
			// array and is replaced by the id.
			if(ids.length == 0){
				this.IDsImpuestosAplica = String.valueOf(id);
			}else{
				String sId = String.valueOf(id);
				boolean encontrado = false;
				for(int i = 0; i < ids.length; i++){
					if(sId.equals(ids[i])){
						encontrado = true;
						break;
					}
				}
				if(!encontrado){
					if(IDsImpuestosAplica.endsWith(",")){
						IDsImpuestosAplica = String.format("%s%d", IDsImpuestosAplica, id);
					}
					else{
						IDsImpuestosAplica = String.format("%s,%d", IDsImpuestosAplica, id);	
					}					
				}
			}
		}
	}

	/**
	 * Rebuilds the list from every token that differs from the id, then strips the trailing comma.
	 * Example: "3,5,7" minus 5 gives "3,7". Removing the only id leaves an empty string, not null,
	 * and removing an absent id leaves the list as it was.
	 */
	public void removeImpuestoId(int id){
		if(IDsImpuestosAplica == null || IDsImpuestosAplica.isEmpty()){
			return;
		}
		String ids[] = IDsImpuestosAplica.split(",");
		if(ids.length == 0){
			return;			
		}
		StringBuilder sb = new StringBuilder();
		String sId = String.valueOf(id);
		for(int i = 0; i < ids.length; i++){
			if(!sId.equals(ids[i])){
				sb.append(ids[i]).append(",");
			}
		}
		if(sb.length() > 0){
			sb.replace(sb.length() - 1, sb.length(), "");
		}
		IDsImpuestosAplica = sb.toString();
		Log.e("FacturaGorila", IDsImpuestosAplica);
	}
	
	/**
	 * True only when some token exactly equals the decimal form of id.
	 */
	public boolean hasImpuesto(int id){
		if(IDsImpuestosAplica == null || IDsImpuestosAplica.isEmpty()){
			return false;
		}
		String ids[] = IDsImpuestosAplica.split(",");
		if(ids.length == 0){
			return false;
		}
		String sId = String.valueOf(id);
		for(int i = 0; i < ids.length; i++){
			if(sId.equals(ids[i])){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns a new list on each call, in the order the ids appear. Ids with no matching tax in
	 * the user's list are skipped. A token that is not an integer makes Integer.parseInt throw
	 * NumberFormatException.
	 */
	public List<Impuesto> getImpuestos(){
		
		List<Impuesto> result;
		
		if(TextUtils.isEmpty(getIDsImpuestosAplica())) {
			result = new ArrayList<Impuesto>(0);
		} else {
			result = new ArrayList<Impuesto>() ;
			String[] ids = this.IDsImpuestosAplica.split(",");
			// Reads the tax catalogue through the FGClient singleton on every call, so the result
			// follows whichever user is current.
			List<Impuesto> allTaxes = FGClient.getInstance().getUser().getTipoDeImpuestos();			
			for (String sid: ids) {
				int id = Integer.parseInt(sid);
				for(Impuesto imp: allTaxes){
					if(imp.getImpuestoId() == id){
						result.add(imp);
						break;
					}
				}
			}
		}
		return result;
	}

}
