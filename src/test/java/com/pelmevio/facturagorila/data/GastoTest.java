/*
 * Checks that an expense (Gasto) is filled from a stamped CFDI invoice XML read from a classpath
 * resource. It also checks which parse state comes back when the input is null, not XML, or lacks
 * the issuer, the taxes, the complement or the stamp's UUID. Each broken variant is made by
 * cutting one element out of the same resource with a regular expression, so it differs from the
 * valid document in one place only. The static parseMoney and parseDate helpers are checked on
 * input they can read only in part.
 */
package com.pelmevio.facturagorila.data;

import com.pelmevio.facturagorila.data.Gasto.XMLCFDIParseState;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.GregorianCalendar;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class GastoTest {

    private static String cfdi() {
        InputStream entrada = GastoTest.class.getResourceAsStream("cfdi_timbrado.xml");
        // The \A delimiter makes next() return the whole stream as a single token.
        return new Scanner(entrada, "UTF-8").useDelimiter("\\A").next();
    }

    private static String impuestos(Gasto gasto) {
        StringBuilder s = new StringBuilder();
        // Lists each tax as "name amount; " in the order getImpuestos returns them, so one string
        // compares them all.
        for (ImpuestoGasto i : gasto.getImpuestos()) s.append(i.getNombreImpuesto()).append(' ').append(i.getCantidad()).append("; ");
        return s.toString();
    }

    private static XMLCFDIParseState leer(String xml) {
        return new Gasto().loadFromXML(xml);
    }

    @Test
    public void leeUnCfdiTimbrado() {
        Gasto gasto = new Gasto();

        assertEquals(XMLCFDIParseState.Valid, gasto.loadFromXML(cfdi()));
        // GregorianCalendar months start at 0, so 3 is April.
        assertEquals(new GregorianCalendar(2017, 3, 17, 15, 7, 31).getTime(), gasto.getFechaGasto());
        assertEquals("4521", gasto.getFolioFactura());
        assertEquals(new BigDecimal("953.33"), gasto.getTotal());
        assertEquals("MXN", gasto.getMoneda());
        assertEquals(new BigDecimal("1.00"), gasto.getTipoDeCambio());
        assertEquals("Papelería del Bajío S.A. de C.V.", gasto.getNombreProveedor());
        assertEquals("PBA970814QW2", gasto.getRFC());
        assertEquals("Madero 210  Centro 37000 León León Guanajuato México", gasto.getDireccion());
        assertEquals("6F1C3A2E-9B4D-4E1A-8C77-2D5B9E0F4A11", gasto.getFolioFiscalFactura());
        assertEquals("ISR Retención 100.00; IVA Retención 106.67; IVA Traslado 160.00; ", impuestos(gasto));

        // A file in another encoding is read by what its declaration says; loading again replaces the taxes.
        byte[] latin1 = cfdi().replace("UTF-8", "ISO-8859-1").getBytes(StandardCharsets.ISO_8859_1);
        assertEquals(XMLCFDIParseState.Valid, gasto.loadFromXML(new ByteArrayInputStream(latin1)));
        assertEquals("Papelería del Bajío S.A. de C.V.", gasto.getNombreProveedor());
        // Three taxes, the same count as after the first load, not six.
        assertEquals(3, gasto.getImpuestos().size());
    }

    @Test
    public void soloEsValidoConEmisorImpuestosYTimbreConUuid() {
        // A null string or a null stream gives NotAnXML, while text that is not XML gives Invalid.
        assertEquals(XMLCFDIParseState.NotAnXML, leer(null));
        assertEquals(XMLCFDIParseState.NotAnXML, new Gasto().loadFromXML((InputStream) null));
        assertEquals(XMLCFDIParseState.Invalid, leer("no es XML"));
        // (?s) lets ".*" cross line breaks, so the whole element with its children is removed.
        assertEquals(XMLCFDIParseState.Invalid, leer(cfdi().replaceAll("(?s)<cfdi:Emisor .*</cfdi:Emisor>", "")));
        assertEquals(XMLCFDIParseState.Invalid, leer(cfdi().replaceAll("(?s)<cfdi:Impuestos .*</cfdi:Impuestos>", "")));
        assertEquals(XMLCFDIParseState.Invalid, leer(cfdi().replaceAll("(?s)<cfdi:Complemento>.*</cfdi:Complemento>", "")));
        // Only the UUID attribute is removed, so the stamp is still there but unsigned, a state of
        // its own apart from Invalid.
        assertEquals(XMLCFDIParseState.NoSigned, leer(cfdi().replaceAll(" UUID=\"[^\"]*\"", "")));
    }

    @Test
    public void importesYFechasQueNoSeLeenDelTodo() {
        assertEquals(BigDecimal.ZERO, Gasto.parseMoney(""));
        // parseMoney keeps the leading number and drops the trailing text; an empty string gives
        // zero.
        assertEquals(new BigDecimal("12.5"), Gasto.parseMoney("12.5abc"));
        // Six decimals are kept as written, not rounded.
        assertEquals(new BigDecimal("0.123456"), Gasto.parseMoney("0.123456"));
        // The expected value is 15:07:31 in the default time zone, whatever the offset in the
        // text.
        assertEquals(new GregorianCalendar(2017, 3, 17, 15, 7, 31).getTime(), Gasto.parseDate("2017-04-17T15:07:31-06:00"));
        // A date in another format falls back to the current time, so the result is no earlier
        // than a timestamp taken just before.
        long antes = System.currentTimeMillis();
        assertTrue(Gasto.parseDate("17/04/2017").getTime() >= antes);
    }
}
