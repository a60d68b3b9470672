/*
 * Holds a customer record: a numeric id, RFC, business name, email, contact name, two phone
 * numbers and a list of Direccion entries. Each get/set pair stores and returns its value
 * unchanged. Only the address list has special handling.
 */
package com.pelmevio.facturagorila.data;

import java.util.ArrayList;
import java.util.List;

public class Cliente extends BaseDataObject {
	private int ClienteId;
	
	public int getClienteId()
	{
		return ClienteId;
	}
	
	public void setClienteId(int val)
	{
		ClienteId = val;
	}
	
	private String RFC;
	
	public String getRFC()
	{
		return RFC;
	}
	
	public void setRFC(String val)
	{
		RFC = val;
	}
	
	private String RazonSocial;
	
	public String getRazonSocial()
	{
		return RazonSocial;
	}
	
	public void setRazonSocial(String val)
	{
		RazonSocial = val;
	}
	
	private String Email;
	
	public String getEmail()
	{
		return Email;
	}
	
	public void setEmail(String val)
	{
		Email = val;
	}
	
	private String NombreDeContacto;
	
	public String getNombreDeContacto()
	{
		return NombreDeContacto;
	}
	
	public void setNombreDeContacto(String val)
	{
		NombreDeContacto = val;
	}
	
	private String Telefono1;
	
	public String getTelefono1()
	{
		return Telefono1;
	}
	
	public void setTelefono1(String val)
	{
		Telefono1 = val;
	}
	
	private String Telefono2;
	
	public String getTelefono2()
	{
		return Telefono2;
	}
	
	public void setTelefono2(String val)
	{
		Telefono2 = val;
	}
	
	private List<Direccion> Direcciones;
	
	/**
	 * Creates an empty list on first read, so this getter never returns null, even after
	 * setDirecciones(null). Callers add addresses to the returned list directly.
	 */
	public List<Direccion> getDirecciones()
	{
		if(Direcciones == null){
			Direcciones = new ArrayList<Direccion>();
		}
		return Direcciones;
	}
	
	public void setDirecciones(List<Direccion> val)
	{
		Direcciones = val;
	}
}
