/*
 * Holds one fiscal receipt, with its type, series, folio, client, date, lines, totals and state,
 * and derives values from those fields. The state string drives isReadOnly, canSendEmail, isPaid,
 * isCanceled, isDraft and isDuePayment, each of which compares it case-insensitively against the
 * Estado constants. The money calculations depend on call order. calculateSubtotalAndDiscount and
 * setPagosData read TotalComprobante, TotalImpuestos, PorcentajeDescuento, TipoDeCambio and the
 * state as they are when the method runs. They store results that later setter calls do not
 * refresh.
 */
package com.pelmevio.facturagorila.data;

import android.text.format.DateUtils;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@SuppressWarnings("SimplifiableIfStatement")
public class Comprobante extends BaseDataObject {

    /**
     * Values for TipoComprobante; nothing in this class checks that the field holds one of them.
     */
    public final static String TipoComprobanteFactura = "factura";
    public final static String TipoComprobanteArrendamiento = "arrendamiento";
    public final static String TipoComprobanteCartaPorte = "cartaporte";
    public final static String TipoComprobanteDonativo = "donativo";
    public final static String TipoComprobanteHonorarios = "honorarios";
    public final static String TipoComprobanteNotaCredito = "notacredito";

    /**
     * Display folder names, one for each receipt type above; this class does not map between the
     * two sets.
     */
    public final static String FolderFactura = "Facturas";
    public final static String FolderArrendamiento = "Recibos de Arrendamiento";
    public final static String FolderCartaPorte = "Cartas Porte";
    public final static String FolderDonativo = "Recibos de Donativo";
    public final static String FolderHonorarios = "Recibos de Honorarios";
    public final static String FolderNotaCredito = "Notas de Crédito";

    /**
     * Values for EstadoComprobante; the predicates below match them ignoring case, so "pagada"
     * also counts as paid.
     */
    public final static String EstadoBorrador = "Borrador";
    public final static String EstadoCancelada = "Cancelada";
    public final static String EstadoCreada = "Creada";
    public final static String EstadoPagada = "Pagada";
    public final static String EstadoEnviada = "Enviada";
    public final static String EstadoTodas = "Todas";

	private String TipoComprobante;

	public String getTipoComprobante() {
		return TipoComprobante;
	}

	public void setTipoComprobante(String val) {
		TipoComprobante = val;
	}

	private String Serie;

	public String getSerie() {
		return Serie;
	}

	public void setSerie(String val) {
		Serie = val;
	}

	private int Folio;

	public int getFolio() {
		return Folio;
	}

	public void setFolio(int val) {
		Folio = val;
	}

	private int ComprobanteId;

	public int getComprobanteId() {
		return ComprobanteId;
	}

	public void setComprobanteId(int val) {
		ComprobanteId = val;
	}

	private int RegimenFiscalId;

	public int getRegimenFiscalId() {
		return RegimenFiscalId;
	}

	public void setRegimenFiscalId(int val) {
		RegimenFiscalId = val;
	}

	private int SucursalId;

	public int getSucursalId() {
		return SucursalId;
	}

	public void setSucursalId(int val) {
		SucursalId = val;
	}

	private int ClienteId;

	public int getClienteId() {
		return ClienteId;
	}

	public void setClienteId(int val) {
		ClienteId = val;
	}

	private int DireccionId;

	public int getDireccionId() {
		return DireccionId;
	}

	public void setDireccionId(int val) {
		DireccionId = val;
	}

	/**
	 * Starts as the moment the object is built, so a new receipt is dated now until setFecha
	 * changes it.
	 */
	private Date Fecha = new Date();

	public Date getFecha() {
		return Fecha;
	}

	public void setFecha(Date val) {
		// A date for today keeps the current time of day
		if(val != null && DateUtils.isToday(val.getTime())){
			Fecha = Calendar.getInstance().getTime();
		}
		else {
			// Dates on any other day, and null, are stored as given, including their time of day.
			Fecha = val;
		}
	}

	private int MetodoDePagoId;

	public int getMetodoDePagoId() {
		return MetodoDePagoId;
	}

	public void setMetodoDePagoId(int val) {
		MetodoDePagoId = val;
	}

	private String NumeroDeCuenta;

	public String getNumeroDeCuenta() {
		return NumeroDeCuenta;
	}

	public void setNumeroDeCuenta(String val) {
		NumeroDeCuenta = val;
	}

	private String Moneda;

	public String getMoneda() {
		return Moneda;
	}

	public void setMoneda(String val) {
		Moneda = val;
	}

	private List<ConceptoComprobante> Conceptos;

	/**
	 * Creates an empty list on first read, so this getter never returns null, even after
	 * setConceptos(null). Callers add lines to the returned list directly.
	 */
	public List<ConceptoComprobante> getConceptos() {
		if(Conceptos == null){
			Conceptos = new ArrayList<ConceptoComprobante>();
		}
		return Conceptos;
	}

	public void setConceptos(List<ConceptoComprobante> val) {
		Conceptos = val;
	}

	private String NotasDelCliente;

	public String getNotasDelCliente() {
		return NotasDelCliente;
	}

	public void setNotasDelCliente(String val) {
		NotasDelCliente = val;
	}

	private BigDecimal TipoDeCambio;

	/**
	 * A missing exchange rate reads as 1 and is stored, so getTotalFacturaEnMXN then returns the
	 * total unchanged.
	 */
	public BigDecimal getTipoDeCambio() {
		if(TipoDeCambio == null){
			TipoDeCambio = BigDecimal.ONE;
		}
		return TipoDeCambio;
	}

	public void setTipoDeCambio(BigDecimal val) {
		TipoDeCambio = val;
	}

	private BigDecimal TotalComprobante = BigDecimal.ZERO;

	public BigDecimal getTotalComprobante() {
		return TotalComprobante;
	}

	public void setTotalComprobante(BigDecimal val) {
		TotalComprobante = val;
	}

	private BigDecimal TotalImpuestos = BigDecimal.ZERO;

	public BigDecimal getTotalImpuestos() {
		return TotalImpuestos;
	}

	public void setTotalImpuestos(BigDecimal val) {
		TotalImpuestos = val;
	}

	private String CondicionesDePago;

	public String getCondicionesDePago() {
		return CondicionesDePago;
	}

	public void setCondicionesDePago(String val) {
		CondicionesDePago = val;
	}

	private int CodigoBidimensionalId;

	public int getCodigoBidimensionalId() {
		return CodigoBidimensionalId;
	}

	public void setCodigoBidimensionalId(int val) {
		CodigoBidimensionalId = val;
	}

	private String CorreosAEnviarComprobante;

	public String getCorreosAEnviarComprobante() {
		return CorreosAEnviarComprobante;
	}

	public void setCorreosAEnviarComprobante(String val) {
		CorreosAEnviarComprobante = val;
	}

	private boolean EsBorrador;

	public boolean getEsBorrador() {
		return EsBorrador;
	}

	public void setEsBorrador(boolean val) {
		EsBorrador = val;
	}

	private boolean EnviarAlCliente;

	public boolean getEnviarAlCliente() {
		return EnviarAlCliente;
	}

	public void setEnviarAlCliente(boolean val) {
		EnviarAlCliente = val;
	}

	private String Etiquetas;

	public String getEtiquetas() {
		return Etiquetas;
	}

	public void setEtiquetas(String val) {
		Etiquetas = val;
	}

	private String EstadoComprobante;

	public String getEstadoComprobante() {
		return EstadoComprobante;
	}

	public void setEstadoComprobante(String val) {
		EstadoComprobante = val;
	}

	private String NombreCliente;

	public String getNombreCliente() {
		return NombreCliente;
	}

	public void setNombreCliente(String val) {
		NombreCliente = val;
	}

	private BigDecimal PorcentajeDescuento = BigDecimal.ZERO;

	public BigDecimal getPorcentajeDescuento() {
		return PorcentajeDescuento;
	}

	/**
	 * Resets the stored discount to zero because it was derived from the old percentage. Call
	 * calculateSubtotalAndDiscount or setCalculatedDiscount afterwards to get an amount that
	 * matches.
	 */
	public void setPorcentajeDescuento(BigDecimal val) {
		PorcentajeDescuento = val;
		calculatedDiscount = BigDecimal.ZERO;
	}

	private String EtiquetaDescuento;

	public String getEtiquetaDescuento() {
		return EtiquetaDescuento;
	}

	public void setEtiquetaDescuento(String val) {
		EtiquetaDescuento = val;
	}

	private String MotivoDescuento;

	public String getMotivoDescuento() {
		return MotivoDescuento;
	}

	public void setMotivoDescuento(String val) {
		MotivoDescuento = val;
	}

    private String FolioFiscal;

    public String getFolioFiscal() {
		return FolioFiscal;
	}

	public void setFolioFiscal(String val) {
		FolioFiscal = val;
	}

	private Cliente cliente;

	public Cliente getCliente() {
		return cliente;
	}

	/**
	 * Keeps ClienteId and NombreCliente in step with the client object; null clears them to 0 and
	 * an empty name. Setting ClienteId directly afterwards leaves the cliente field unchanged.
	 */
	public void setCliente(Cliente c){
		if(c != null){
			setClienteId(c.getClienteId());
			setNombreCliente(c.getRazonSocial());
		}
		else{
			setClienteId(0);
			setNombreCliente("");
		}

		cliente = c;
	}


    /**
     * A receipt is read-only only when it is saved (id above 0) and its state is not Borrador, so
     * an unsaved receipt is editable in any state. A saved receipt with a null state counts as
     * read-only, because equalsIgnoreCase(null) is false.
     */
    public boolean isReadOnly(){
    	return !EstadoBorrador.equalsIgnoreCase(EstadoComprobante) && getComprobanteId() > 0;
    }

	/**
	 * True for Creada, Enviada and Pagada. Borrador, Cancelada, any other value and null give
	 * false.
	 */
	public boolean canSendEmail() {
		return EstadoCreada.equalsIgnoreCase(EstadoComprobante) ||
		       EstadoEnviada.equalsIgnoreCase(EstadoComprobante) ||
			   EstadoPagada.equalsIgnoreCase(EstadoComprobante);
	}

	public boolean isPaid(){
		return EstadoPagada.equalsIgnoreCase(EstadoComprobante);
	}

	public boolean isCanceled(){
		return EstadoCancelada.equalsIgnoreCase(EstadoComprobante);
	}

	public boolean isDraft(){
		return EstadoBorrador.equalsIgnoreCase(getEstadoComprobante());
	}

    /**
     * Creada and Enviada receipts still await payment; Pagada and Cancelada ones do not.
     */
    public boolean isDuePayment(){
        return EstadoCreada.equalsIgnoreCase(EstadoComprobante) ||
               EstadoEnviada.equalsIgnoreCase(EstadoComprobante);
    }

	/**
	 * Set by calculateSubtotalAndDiscount or setCalculatedDiscount, and reset to zero by
	 * setPorcentajeDescuento.
	 */
	private BigDecimal calculatedDiscount = BigDecimal.ZERO;

	/**
	 * Returns zero whenever the percentage is zero, whatever value is stored; noPercentage is
	 * true in exactly that case. Otherwise returns the stored value.
	 */
	public BigDecimal getCalculatedDiscount() {
		boolean noPercentage = getPorcentajeDescuento().compareTo(BigDecimal.ZERO) == 0;
		BigDecimal discount;

		if (noPercentage) {
			discount = BigDecimal.ZERO;
		}
		else {
			if(calculatedDiscount.compareTo(BigDecimal.ZERO) == 0){

			}
			discount = calculatedDiscount;
		}
		return discount;
	}

	public void setCalculatedDiscount(BigDecimal data){
		calculatedDiscount = data;
	}


	public BigDecimal getCalculatedSubtotal() {
		return calculatedSubtotal;
	}

	public void setCalculatedSubtotal(BigDecimal val) {
		calculatedSubtotal = val;
	}

	private  BigDecimal calculatedSubtotal = BigDecimal.ZERO;

	/**
	 * Works backwards from the stored totals. TotalComprobante minus TotalImpuestos is the pre-tax
	 * amount with the discount already applied, so dividing it by the fraction left after the
	 * discount recovers the undiscounted subtotal. Example: total 116, taxes 16 and percentage 20
	 * give 100 / 0.8 = 125 as the subtotal and 125 - 100 = 25 as the discount.
	 */
	public void calculateSubtotalAndDiscount(){

		// With no percentage, the pre-tax amount is the subtotal and there is no discount.
		if (getPorcentajeDescuento().compareTo(BigDecimal.ZERO) == 0) {
			calculatedDiscount = BigDecimal.ZERO;
			calculatedSubtotal = getTotalComprobante().subtract(getTotalImpuestos());
		}
		else {
			BigDecimal oneHundred = BigDecimal.valueOf(100);
			BigDecimal subtotalWithDiscount = getTotalComprobante().subtract(getTotalImpuestos());
			// Dividing by 100 always terminates, so no MathContext is needed here. A percentage of
			// 100 makes this value zero, and the next division then throws ArithmeticException.
			BigDecimal decimalDiscount = oneHundred.subtract(getPorcentajeDescuento()).divide(oneHundred);
			// DECIMAL128 limits the quotient to 34 digits. Quotients such as 100 / 0.7 never
			// terminate and would otherwise throw.
			calculatedSubtotal = subtotalWithDiscount.divide(decimalDiscount, MathContext.DECIMAL128);
			calculatedDiscount = calculatedSubtotal.subtract(subtotalWithDiscount);
		}

	}

    private PagosComprobante pagosData;

    /**
     * Both amounts stay null until setPagosData runs, so getTotalPagado and getTotalPorPagar
     * return null before then.
     */
    private BigDecimal pagado;

    private BigDecimal porPagar;

    public PagosComprobante getPagosData() {
        return pagosData;
    }

    /**
     * Fills pagado and porPagar from the MXN total and the state as they stand at the time of the
     * call. Call it again after changing the total, the exchange rate or the state. A paid receipt
     * counts as fully paid whatever the payment list holds. Example: a total of 100 at rate 20 is
     * 2000 MXN, and payments of 500 and 300 give 800 paid and 1200 due.
     */
    public void setPagosData(PagosComprobante data) {
		pagosData = data;

		BigDecimal totalMXN  = getTotalFacturaEnMXN();

		if( isPaid() ) {
			pagado = totalMXN;
			porPagar = BigDecimal.ZERO;
		} else {
			pagado = BigDecimal.ZERO;
			porPagar = BigDecimal.ZERO;
			// Without payment data, both amounts stay zero rather than showing the whole total as
			// due.
			if( data != null ) {
				for( PagoComprobante pago : data.getResultados() ) {
					pagado = pagado.add( pago.getCantidad() );
				}
				porPagar = totalMXN.subtract(pagado);
			}
		}
    }

    public BigDecimal getTotalPagado() {
        return pagado;
    }

    public BigDecimal getTotalPorPagar() {
        return porPagar;
    }

	/**
	 * Compares calendar days in the default time zone; a null argument throws
	 * IllegalArgumentException.
	 */
	public static boolean isSameDay(Date date1, Date date2) {
		if (date1 == null || date2 == null) {
			throw new IllegalArgumentException("The dates must not be null");
		}
		Calendar cal1 = Calendar.getInstance();
		cal1.setTime(date1);
		Calendar cal2 = Calendar.getInstance();
		cal2.setTime(date2);
		return isSameDay(cal1, cal2);
	}

	public static boolean isSameDay(Calendar cal1, Calendar cal2) {
		if (cal1 == null || cal2 == null) {
			throw new IllegalArgumentException("The dates must not be null");
		}
		// Era, year and day of year together pick out a single day, so the times of day need not
		// match.
		return (cal1.get(Calendar.ERA) == cal2.get(Calendar.ERA) &&
				cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
				cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR));
	}

	/**
	 * Multiplies the total by the exchange rate with no rounding; for example, 50 at rate 18.5
	 * gives 925.0.
	 */
	public BigDecimal getTotalFacturaEnMXN() {
		return getTotalComprobante().multiply( getTipoDeCambio() );
	}
}
