/*
 * Models an invoice: header ids, date, currency, customer, line items, totals, discount and
 * status, plus paid and unpaid amounts derived from a set of payments. The status string drives
 * isDraft, isPaid, canSendEmail and the other checks by case-insensitive comparison with the five
 * constants. Subtotal and discount are worked back from TotalFactura, TotalImpuestos and
 * PorcentajeDescuento by calculateSubtotalAndDiscount, so those three must be set before calling
 * it. Paid and unpaid amounts are fixed when setPagosData runs, using the status, total and
 * exchange rate at that moment, so those must be set first.
 */
package com.pelmevio.facturagorila.data;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Factura extends BaseDataObject {

    /**
     * Status values compared against EstadoFactura ignoring case.
     */
    public static final String FacturaEstadoBorrador = "Borrador";
    public static final String FacturaEstadoCreada = "Creada";
    public static final String FacturaEstadoEnviada = "Enviada";
    public static final String FacturaEstadoPagada = "Pagada";
    public static final String FacturaEstadoCancelada = "Cancelada";

    private String Serie;
    private int Folio;
    private int FacturaId;
    private int RegimenFiscalId;
    private int SucursalId;
    private int ClienteId;
    private int DireccionId;
    /**
     * Defaults to the moment the object is created.
     */
    private Date Fecha = new Date();
    private int MetodoDePagoId;
    private String NumeroDeCuenta;
    private String Moneda;
    private List<ConceptoFactura> Conceptos;
    private String NotasDelCliente;
    private String CorreosAEnviarFactura;
    private String Etiquetas;
    private String EstadoFactura;
    private String NombreCliente;
    private String EtiquetaDescuento;
    private String MotivoDescuento;
    private BigDecimal TipoDeCambio;
    /**
     * Zero defaults keep the compareTo and subtract calls in the discount math away from null
     * unless a setter passes null.
     */
    private BigDecimal PorcentajeDescuento = BigDecimal.ZERO;
    private BigDecimal TotalFactura = BigDecimal.ZERO;
    private BigDecimal TotalImpuestos = BigDecimal.ZERO;
    private boolean EsBorrador;
    private String CondicionesDePago;
    private int CodigoBidimensionalId;
    private boolean EnviarAlCliente;

    /**
     * Derived by setPagosData; both stay null until it is called.
     */
    private BigDecimal pagado;
    private BigDecimal porPagar;
    private Pagos pagosData;

    public String getSerie() {
        return Serie;
    }

    public void setSerie(String serie) {
        Serie = serie;
    }

    public int getFolio() {
        return Folio;
    }

    public void setFolio(int folio) {
        Folio = folio;
    }

    public int getFacturaId() {
        return FacturaId;
    }

    public void setFacturaId(int facturaId) {
        FacturaId = facturaId;
    }

    public int getRegimenFiscalId() {
        return RegimenFiscalId;
    }

    public void setRegimenFiscalId(int regimenFiscalId) {
        RegimenFiscalId = regimenFiscalId;
    }

    public int getSucursalId() {
        return SucursalId;
    }

    public void setSucursalId(int sucursalId) {
        SucursalId = sucursalId;
    }

    public int getClienteId() {
        return ClienteId;
    }

    public void setClienteId(int clienteId) {
        ClienteId = clienteId;
    }

    public int getDireccionId() {
        return DireccionId;
    }

    public void setDireccionId(int direccionId) {
        DireccionId = direccionId;
    }

    public Date getFecha() {
        return Fecha;
    }

    public void setFecha(Date fecha) {
        Fecha = fecha;
    }

    public int getMetodoDePagoId() {
        return MetodoDePagoId;
    }

    public void setMetodoDePagoId(int metodoDePagoId) {
        MetodoDePagoId = metodoDePagoId;
    }

    public String getNumeroDeCuenta() {
        return NumeroDeCuenta;
    }

    public void setNumeroDeCuenta(String numeroDeCuenta) {
        NumeroDeCuenta = numeroDeCuenta;
    }

    public String getMoneda() {
        return Moneda;
    }

    public void setMoneda(String moneda) {
        Moneda = moneda;
    }

    public List<ConceptoFactura> getConceptos() {
        // A missing list is replaced by an empty ArrayList and stored, so items added to the
        // returned list stay on this invoice.
        if (Conceptos == null) {
            Conceptos = new ArrayList<>();
        }
        return Conceptos;
    }

    public void setConceptos(List<ConceptoFactura> conceptos) {
        Conceptos = conceptos;
    }

    public String getNotasDelCliente() {
        return NotasDelCliente;
    }

    public void setNotasDelCliente(String notasDelCliente) {
        NotasDelCliente = notasDelCliente;
    }

    public BigDecimal getTipoDeCambio() {
        // A null rate becomes 1 and is stored, so getTotalFacturaEnMXN returns the plain total
        // when no rate was set.
        if (TipoDeCambio == null) {
            TipoDeCambio = BigDecimal.ONE;
        }
        return TipoDeCambio;
    }

    public void setTipoDeCambio(BigDecimal tipoDeCambio) {
        TipoDeCambio = tipoDeCambio;
    }

    public BigDecimal getTotalFactura() {
        return TotalFactura;
    }

    public void setTotalFactura(BigDecimal totalFactura) {
        TotalFactura = totalFactura;
    }

    public BigDecimal getTotalImpuestos() {
        return TotalImpuestos;
    }

    public void setTotalImpuestos(BigDecimal totalImpuestos) {
        TotalImpuestos = totalImpuestos;
    }

    public String getCondicionesDePago() {
        return CondicionesDePago;
    }

    public void setCondicionesDePago(String condicionesDePago) {
        CondicionesDePago = condicionesDePago;
    }

    public int getCodigoBidimensionalId() {
        return CodigoBidimensionalId;
    }

    public void setCodigoBidimensionalId(int codigoBidimensionalId) {
        CodigoBidimensionalId = codigoBidimensionalId;
    }

    public String getCorreosAEnviarFactura() {
        return CorreosAEnviarFactura;
    }

    public void setCorreosAEnviarFactura(String correosAEnviarFactura) {
        CorreosAEnviarFactura = correosAEnviarFactura;
    }

    public boolean getEsBorrador() {
        return EsBorrador;
    }

    public void setEsBorrador(boolean esBorrador) {
        EsBorrador = esBorrador;
    }

    public boolean getEnviarAlCliente() {
        return EnviarAlCliente;
    }

    public void setEnviarAlCliente(boolean enviarAlCliente) {
        EnviarAlCliente = enviarAlCliente;
    }

    public String getEtiquetas() {
        return Etiquetas;
    }

    public void setEtiquetas(String etiquetas) {
        Etiquetas = etiquetas;
    }

    public String getEstadoFactura() {
        return EstadoFactura;
    }

    public void setEstadoFactura(String estadoFactura) {
        EstadoFactura = estadoFactura;
    }

    public String getNombreCliente() {
        return NombreCliente;
    }

    public void setNombreCliente(String nombreCliente) {
        NombreCliente = nombreCliente;
    }

    public BigDecimal getPorcentajeDescuento() {
        return PorcentajeDescuento;
    }

    public void setPorcentajeDescuento(BigDecimal porcentajeDescuento) {
        PorcentajeDescuento = porcentajeDescuento;
        // Resets the stored discount to zero so a value worked out for the old percentage is not
        // kept; calculateSubtotalAndDiscount must run again to fill it.
        calculatedDiscount = BigDecimal.ZERO;
    }

    public String getEtiquetaDescuento() {
        return EtiquetaDescuento;
    }

    public void setEtiquetaDescuento(String etiquetaDescuento) {
        EtiquetaDescuento = etiquetaDescuento;
    }

    public String getMotivoDescuento() {
        return MotivoDescuento;
    }

    public void setMotivoDescuento(String motivoDescuento) {
        MotivoDescuento = motivoDescuento;
    }

    private Cliente cliente;
    public Cliente getCliente() {
        return cliente;
    }

    public void setCliente(Cliente nuevoCliente) {

        // Copies the customer's id and business name into the invoice fields so they stay in step
        // with the object; a null customer clears them to 0 and "".
        if (nuevoCliente != null) {
            ClienteId = nuevoCliente.getClienteId();
            NombreCliente = nuevoCliente.getRazonSocial();
        } else {
            ClienteId = 0;
            NombreCliente = "";
        }
        cliente = nuevoCliente;
    }

    public boolean isReadOnly() {
        // Read-only unless the status is draft or FacturaId is not above 0. A null status never
        // matches the draft constant, so such an invoice with FacturaId above 0 is read-only.
        return !FacturaEstadoBorrador.equalsIgnoreCase(EstadoFactura) && FacturaId > 0;
    }

    public boolean canSendEmail() {
        // Emailing is allowed for the created, sent and paid states, not for draft or canceled.
        return FacturaEstadoCreada.equalsIgnoreCase(EstadoFactura) ||
                FacturaEstadoEnviada.equalsIgnoreCase(EstadoFactura) ||
                FacturaEstadoPagada.equalsIgnoreCase(EstadoFactura);
    }

    public boolean isPaid() {
        return FacturaEstadoPagada.equalsIgnoreCase(EstadoFactura);
    }

    public boolean isCanceled() {
        return FacturaEstadoCancelada.equalsIgnoreCase(EstadoFactura);
    }

    public boolean isDraft() {
        return FacturaEstadoBorrador.equalsIgnoreCase(getEstadoFactura());
    }

    public boolean isDuePayment() {
        // Payment is due only while the invoice is created or sent.
        return FacturaEstadoCreada.equalsIgnoreCase(EstadoFactura) ||
                FacturaEstadoEnviada.equalsIgnoreCase(EstadoFactura);
    }

    private BigDecimal calculatedDiscount = BigDecimal.ZERO;
    private BigDecimal calculatedSubtotal = BigDecimal.ZERO;
    public BigDecimal getCalculatedDiscount() {
        // A zero percentage yields zero whatever value is stored.
        if (PorcentajeDescuento.compareTo(BigDecimal.ZERO) == 0) {
            return BigDecimal.ZERO;
        }
        if (calculatedDiscount.compareTo(BigDecimal.ZERO) == 0) {

        }
        return calculatedDiscount;
    }

    public void setCalculatedDiscount(BigDecimal descuento) {
        calculatedDiscount = descuento;
    }

    public BigDecimal getCalculatedSubtotal() {
        return calculatedSubtotal;
    }

    public void setCalculatedSubtotal(BigDecimal calculatedSubtotal) {
        this.calculatedSubtotal = calculatedSubtotal;
    }

    public void calculateSubtotalAndDiscount() {
        // Without a discount the subtotal is the total minus taxes.
        if (PorcentajeDescuento.compareTo(BigDecimal.ZERO) == 0) {
            calculatedDiscount = BigDecimal.ZERO;
            calculatedSubtotal = TotalFactura.subtract(TotalImpuestos);
        } else {
            BigDecimal oneHundred = BigDecimal.valueOf(100);
            // The stored total already has the discount applied, so the pre-discount subtotal is
            // recovered by dividing by the kept fraction. Example: total 116, taxes 16 and 20
            // percent give 100 / 0.8, so subtotal 125 and discount 25.
            BigDecimal subtotalWithDiscount = TotalFactura.subtract(TotalImpuestos);
            // Dividing by 100 always terminates, so this exact divide needs no MathContext; a
            // percentage of 100 makes the fraction zero and the next division throws
            // ArithmeticException.
            BigDecimal decimalDiscount = oneHundred.subtract(PorcentajeDescuento).divide(oneHundred);
            // Limited precision: factors like 0.85 don't divide exactly
            calculatedSubtotal = subtotalWithDiscount.divide(decimalDiscount, MathContext.DECIMAL128);
            // The discount is the gap between the recovered and the discounted subtotals.
            calculatedDiscount = calculatedSubtotal.subtract(subtotalWithDiscount);
        }
    }

    public Pagos getPagosData() {
        return pagosData;
    }

    public void setPagosData(Pagos pagosData) {
        this.pagosData = pagosData;
        // The converted total is read now, so TotalFactura and TipoDeCambio must be set before
        // this call.
        BigDecimal totalMXN = getTotalFacturaEnMXN();
        // A paid invoice counts the whole converted total as paid, without summing payments.
        if (isPaid()) {
            pagado = totalMXN;
            porPagar = BigDecimal.ZERO;
        } else {
            pagado = BigDecimal.ZERO;
            porPagar = BigDecimal.ZERO;
            // Without payment data both amounts stay zero; otherwise each payment's Cantidad is
            // summed and the remainder is owed. Example: total 100 at rate 20 is 2000, and
            // payments of 500 and 700 give pagado 1200 and porPagar 800.
            if (pagosData != null) {
                for (Pago pago : pagosData.getResultados()) {
                    pagado = pagado.add(pago.getCantidad());
                }
                porPagar = totalMXN.subtract(pagado);
            }
        }
    }

    /**
     * Returns the value fixed by the last setPagosData call; later changes to totals or status do
     * not update it.
     */
    public BigDecimal getTotalPagado() {
        return pagado;
    }

    public BigDecimal getTotalPorPagar() {
        return porPagar;
    }

    public BigDecimal getTotalFacturaEnMXN() {
        // Multiplies the total by the exchange rate, which defaults to 1.
        return getTotalFactura().multiply(getTipoDeCambio());
    }
}
