/*
 * Holds the contents of a public and a private key as boxed Byte arrays, plus the password of the
 * private key. Getters hand back the stored arrays themselves, so a caller who changes their
 * elements changes this object.
 */
package com.pelmevio.facturagorila.data;

public class CertificadoDigital extends BaseDataObject {
	private Byte[] ContenidoLlavePublica;
	
	public Byte[] getContenidoLlavePublica()
	{
		return ContenidoLlavePublica;
	}
	
	public void setContenidoLlavePublica(Byte[] val)
	{
		ContenidoLlavePublica = val;
	}
	
	private Byte[] ContenidoLlavePrivada;
	
	public Byte[] getContenidoLlavePrivada()
	{
		return ContenidoLlavePrivada;
	}
	
	public void setContenidoLlavePrivada(Byte[] val)
	{
		ContenidoLlavePrivada = val;
	}
	
	private String ContraseñaLlavePrivada;
	
	public String getContraseñaLlavePrivada()
	{
		return ContraseñaLlavePrivada;
	}
	
	public void setContraseñaLlavePrivada(String val)
	{
		ContraseñaLlavePrivada = val;
	}
}
