/*
 * Holds one expense record and can fill it from a CFDI invoice XML. Either loadFromXML overload
 * parses the XML into a DOM, with external entities resolved to empty input. crawlDom then reads,
 * in order, the root's attributes, the first cfdi:Emisor, the first cfdi:Impuestos and the first
 * tfd:TimbreFiscalDigital. It writes each into this object's fields as it goes and returns an
 * XMLCFDIParseState. The static parseDate and parseMoney helpers turn attribute text into Date and
 * BigDecimal, falling back to the current time or zero instead of throwing. The remaining members
 * are plain accessors over the stored fields.
 */
package com.pelmevio.facturagorila.data;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class Gasto extends BaseDataObject
{
    private int GastoId;

    /**
     * Boxed, so null is a possible value distinct from zero; only the setter assigns it.
     */
    private Integer CuentaBancariaId;

    /**
     * Starts as the construction time. loadDetails replaces it with the parsed fecha attribute or,
     * when that fails to parse, with the time of loading.
     */
    private Date FechaGasto;

    private String RFC;

    private String NombreProveedor;

    private String Direccion;

    private String Descripcion;

    private String Justificacion;

    private String FolioFactura;

    /**
     * Null until set or loaded; loadDetails sets it to zero when the total attribute is missing or
     * not numeric.
     */
    private BigDecimal Total;

    private String Moneda;

    /**
     * Starts at one. A load replaces it with the TipoCambio attribute, which becomes zero when
     * that attribute is absent or not numeric.
     */
    private BigDecimal TipoDeCambio;

    private String Referencia;

    private String CategoriaGasto;

    /**
     * isPaid reads a null here as unpaid.
     */
    private Date FechaPago;

    /**
     * loadTaxes clears and refills this same list instance, so a list handed to setImpuestos is
     * the one that gets mutated by a later load.
     */
    private List<ImpuestoGasto> Impuestos = new ArrayList<>(0);

    /**
     * Filled from the timbre's UUID attribute; crawlDom treats an empty value as unsigned.
     */
    private String FolioFiscalFactura;

    public Gasto()
    {
        FechaGasto = new Date();
        TipoDeCambio = BigDecimal.ONE;
    }

    public int getGastoId()
    {
        return GastoId;
    }

    public void setGastoId(int val)
    {
        GastoId = val;
    }

    public Integer getCuentaBancariaId()
    {
        return CuentaBancariaId;
    }

    public void setCuentaBancariaId(Integer val)
    {
        CuentaBancariaId = val;
    }

    public Date getFechaGasto()
    {
        return FechaGasto;
    }

    public void setFechaGasto(Date val)
    {
        FechaGasto = val;
    }

    public String getRFC()
    {
        return RFC;
    }

    public void setRFC(String val)
    {
        RFC = val;
    }

    public String getNombreProveedor()
    {
        return NombreProveedor;
    }

    public void setNombreProveedor(String val)
    {
        NombreProveedor = val;
    }

    public BigDecimal getTotal()
    {
        return Total;
    }

    public void setTotal(BigDecimal val)
    {
        Total = val;
    }

    public String getMoneda()
    {
        return Moneda;
    }

    public void setMoneda(String val)
    {
        Moneda = val;
    }

    public BigDecimal getTipoDeCambio()
    {
        return TipoDeCambio;
    }

    public void setTipoDeCambio(BigDecimal val)
    {
        TipoDeCambio = val;
    }

    public String getDireccion()
    {
        return Direccion;
    }

    public void setDireccion(String val)
    {
        Direccion = val;
    }

    public String getDescripcion()
    {
        return Descripcion;
    }

    public void setDescripcion(String val)
    {
        Descripcion = val;
    }

    public String getJustificacion()
    {
        return Justificacion;
    }

    public void setJustificacion(String val)
    {
        Justificacion = val;
    }

    public String getFolioFactura()
    {
        return FolioFactura;
    }

    public void setFolioFactura(String val)
    {
        FolioFactura = val;
    }

    public String getReferencia()
    {
        return Referencia;
    }

    public void setReferencia(String val)
    {
        Referencia = val;
    }

    public String getCategoriaGasto()
    {
        return CategoriaGasto;
    }

    public void setCategoriaGasto(String val)
    {
        CategoriaGasto = val;
    }

    public Date getFechaPago()
    {
        return FechaPago;
    }

    public void setFechaPago(Date val)
    {
        FechaPago = val;
    }

    public String getFolioFiscalFactura()
    {
        return FolioFiscalFactura;
    }

    public void setFolioFiscalFactura(String val)
    {
        FolioFiscalFactura = val;
    }

    public List<ImpuestoGasto> getImpuestos()
    {
        return Impuestos;
    }

    public void setImpuestos(List<ImpuestoGasto> val)
    {
        Impuestos = val;
    }

    /**
     * Paid status depends only on FechaPago being non-null; Total and the taxes play no part.
     */
    public boolean isPaid()
    {
        return FechaPago != null;
    }

    /**
     * Result of an XML load. The numeric ids don't follow declaration order (NotAnXML is 0,
     * Invalid is 1), so code that stores getValue() must not swap in ordinal().
     */
    public enum XMLCFDIParseState
    {
        Invalid(1),
        NotAnXML(0),
        NoSigned(2),
        Valid(3);

        private final int id;
        XMLCFDIParseState(int id) { this.id = id; }
        public int getValue() { return id; }
    }

    /**
     * Parses an XML string and loads it into this object. Null input gives NotAnXML. Any SAX,
     * parser-setup or IO exception is printed and mapped to Invalid, so callers see only the
     * state, never the exception.
     */
    public XMLCFDIParseState loadFromXML(String xml)
    {
        if (xml == null)
        {
            return XMLCFDIParseState.NotAnXML;
        }

        try
        {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            // External entities are never resolved
            builder.setEntityResolver(new EntityResolver()
            {
                @Override
                public InputSource resolveEntity(String publicId, String systemId)
                {
                    // This also covers an external DTD, so a DOCTYPE pointing elsewhere parses as
                    // if that DTD were empty.
                    return new InputSource(new StringReader(""));
                }
            });
            // Because the string is wrapped in a StringReader, the parser reads already-decoded
            // characters and the XML's own encoding declaration has no effect.
            Document dom = builder.parse(new InputSource(new StringReader(xml)));
            return crawlDom(dom);
        }
        catch (SAXException ex)
        {
            ex.printStackTrace();
            return XMLCFDIParseState.Invalid;
        }
        catch (ParserConfigurationException ex)
        {
            ex.printStackTrace();
            return XMLCFDIParseState.Invalid;
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
            return XMLCFDIParseState.Invalid;
        }
    }

    /**
     * Returns Valid only when the emitter, tax and timbre elements all exist and the UUID is
     * non-empty. Each step writes fields before the next check runs. An Invalid result can
     * therefore leave this object partly overwritten: with no cfdi:Impuestos, for example, date,
     * total and supplier are already replaced but the tax list is untouched.
     */
    private XMLCFDIParseState crawlDom(Document dom)
    {

        Element comprobante = dom.getDocumentElement();
        if (comprobante == null)
        {
            return XMLCFDIParseState.NotAnXML;
        }

        loadDetails(comprobante);

        // A default factory is not namespace-aware, so the cfdi: and tfd: prefixes are matched
        // literally as part of the tag name. getElementsByTagName searches all descendants, and
        // item(0) is the first match in document order.
        NodeList emisorList = comprobante.getElementsByTagName("cfdi:Emisor");
        if (emisorList.getLength() == 0)
        {
            return XMLCFDIParseState.Invalid;
        }

        Element Emisor = (Element) emisorList.item(0);
        loadEmisor(Emisor);


        // The first cfdi:Impuestos in document order wins, so one nested inside an earlier element
        // is chosen ahead of a later one.
        NodeList taxList = comprobante.getElementsByTagName("cfdi:Impuestos");
        if (taxList.getLength() == 0)
        {
            return XMLCFDIParseState.Invalid;
        }

        Element taxes = (Element) taxList.item(0);
        loadTaxes(taxes);

        NodeList timbreList = comprobante.getElementsByTagName("tfd:TimbreFiscalDigital");
        if (timbreList.getLength() == 0)
        {
            return XMLCFDIParseState.Invalid;
        }

        Element timbre = (Element) timbreList.item(0);
        loadXMLSign(timbre);

        // getAttribute yields an empty string when UUID is missing, so the isEmpty test is what
        // marks a timbre without a UUID as NoSigned.
        if (FolioFiscalFactura == null || FolioFiscalFactura.isEmpty())
        {
            return XMLCFDIParseState.NoSigned;
        }

        return XMLCFDIParseState.Valid;
    }

    /**
     * Same flow as the String overload, but the parser reads raw bytes here and so follows the
     * XML's encoding declaration.
     */
    public XMLCFDIParseState loadFromXML(InputStream xml)
    {
        if (xml == null)
        {
            return XMLCFDIParseState.NotAnXML;
        }

        try
        {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            // External entities are never resolved
            builder.setEntityResolver(new EntityResolver()
            {
                @Override
                public InputSource resolveEntity(String publicId, String systemId)
                {
                    return new InputSource(new StringReader(""));
                }
            });
            Document dom = builder.parse(xml);
            return crawlDom(dom);
        }
        catch (SAXException ex)
        {
            ex.printStackTrace();
            return XMLCFDIParseState.Invalid;
        }
        catch (ParserConfigurationException ex)
        {
            ex.printStackTrace();
            return XMLCFDIParseState.Invalid;
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
            return XMLCFDIParseState.Invalid;
        }
    }

    /**
     * Only the UUID is read from the timbre; an absent attribute leaves FolioFiscalFactura as an
     * empty string.
     */
    private void loadXMLSign(Element timbre)
    {
        FolioFiscalFactura = timbre.getAttribute("UUID");
    }

    /**
     * Rebuilds Impuestos from every cfdi:Retencion and then every cfdi:Traslado under the element,
     * so retentions always come first. Each name is the impuesto attribute followed by the kind;
     * for example, impuesto="X" on a Traslado gives "X Traslado". Amounts go through parseMoney,
     * so a missing importe becomes zero. The searches cover all descendants, not only direct
     * children.
     */
    private void loadTaxes(Element impuestos)
    {
        Impuestos.clear();
        NodeList retenciones =  impuestos.getElementsByTagName("cfdi:Retencion");
        int i;
        for (i = 0; i < retenciones.getLength(); ++i)
        {
            Element retencion = (Element)retenciones.item(i);
            ImpuestoGasto imp = new ImpuestoGasto();
            imp.setNombreImpuesto(String.format("%s Retención", retencion.getAttribute("impuesto")));
            imp.setCantidad(parseMoney(retencion.getAttribute("importe")));
            Impuestos.add(imp);
        }

        NodeList traslados =  impuestos.getElementsByTagName("cfdi:Traslado");
        for (i = 0; i < traslados.getLength(); ++i)
        {
            Element traslado = (Element)traslados.item(i);
            ImpuestoGasto imp = new ImpuestoGasto();
            imp.setNombreImpuesto(String.format("%s Traslado", traslado.getAttribute("impuesto")));
            imp.setCantidad(parseMoney(traslado.getAttribute("importe")));
            Impuestos.add(imp);
        }
    }

    /**
     * nombre and rfc become empty strings when absent. Without a cfdi:DomicilioFiscal, Direccion
     * keeps whatever value it had before.
     */
    private void loadEmisor(Element emisor)
    {
        NombreProveedor = emisor.getAttribute("nombre");
        RFC = emisor.getAttribute("rfc");

        NodeList address = emisor.getElementsByTagName("cfdi:DomicilioFiscal");
        if (address.getLength() == 0)
        {
            return;
        }

        Element domicilioFiscal = (Element) address.item(0);
        String calle = domicilioFiscal.getAttribute("calle");
        String noExterior = domicilioFiscal.getAttribute("noExterior");
        String noInterior = domicilioFiscal.getAttribute("noInterior");
        String colonia = domicilioFiscal.getAttribute("colonia");
        String municipio = domicilioFiscal.getAttribute("municipio");
        String estado = domicilioFiscal.getAttribute("estado");
        String pais = domicilioFiscal.getAttribute("pais");
        String codigoPostal = domicilioFiscal.getAttribute("codigoPostal");
        String localidad = domicilioFiscal.getAttribute("localidad");
        // The nine attributes are joined with single spaces, with codigoPostal placed before
        // localidad and municipio. Missing attributes become empty strings and leave runs of
        // spaces: only calle="A" and pais="B" gives A, eight spaces, then B.
        Direccion = String.format(
                "%s %s %s %s %s %s %s %s %s",
                calle,
                noExterior,
                noInterior,
                colonia,
                codigoPostal,
                localidad,
                municipio,
                estado,
                pais);
    }

    /**
     * Attribute names are case-sensitive: fecha, folio and total are lowercase, but Moneda and
     * TipoCambio are capitalised. A document using other casing gets empty strings here, and the
     * parse fallbacks apply.
     */
    private void loadDetails(Element comprobante)
    {
        FechaGasto = parseDate(comprobante.getAttribute("fecha"));

        FolioFactura = comprobante.getAttribute("folio");

        Total = parseMoney(comprobante.getAttribute("total"));

        Moneda = comprobante.getAttribute("Moneda");
        // An absent TipoCambio parses to zero, replacing the constructor's default of one.
        TipoDeCambio = parseMoney(comprobante.getAttribute("TipoCambio"));
    }

    /**
     * Expects the yyyy-MM-dd'T'HH:mm:ss form, read in the JVM's default time zone. Text after the
     * seconds is ignored, so 2017-04-17T15:07:31.123 still gives 15:07:31. Any failure, null
     * included, returns the current time instead of throwing.
     */
    public static Date parseDate( String dateString )
    {

        Date date;

        try
        {
            // example: 2017-04-17T15:07:31
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", new Locale("es", "MX"));
            date = df.parse(dateString);
        }
        catch (Exception e)
        {
            date = new Date();
        }

        return date;
    }

    /**
     * Parses a plain decimal into an exact BigDecimal, without passing through double. The
     * pattern's digit counts don't limit parsing, so "116.005" keeps three decimals. Parsing stops
     * at the first character that can't belong to the number, so "12.5 MXN" gives 12.5, while text
     * with no leading number, such as "" or "abc", gives zero.
     */
    public static BigDecimal parseMoney(String money)
    {
        BigDecimal decimal;

        try
        {
            DecimalFormatSymbols dsf = new DecimalFormatSymbols(new Locale("es", "MX"));
            // Forcing '.' makes the result independent of the locale's own decimal separator.
            dsf.setDecimalSeparator('.');
            String pattern = "##0.0#";
            DecimalFormat decimalFormat = new DecimalFormat(pattern, dsf);
            decimalFormat.setParseBigDecimal(true);
            decimal = (BigDecimal) decimalFormat.parse(money);
        }
        catch (ParseException e)
        {
            decimal = BigDecimal.ZERO;
        }

        return decimal;
    }
}
