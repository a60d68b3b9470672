// Stands in for the invoicing web service's documents: receipt PDF and CFDI-style XML, the four
// monthly PDF reports and the account logo, all built from what the Almacen holds.
package servicio;

import com.google.gson.JsonObject;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static servicio.Almacen.entero;
import static servicio.Almacen.enPesos;
import static servicio.Almacen.fecha;
import static servicio.Almacen.numero;
import static servicio.Almacen.objeto;
import static servicio.Almacen.objetos;
import static servicio.Almacen.texto;
import static servicio.Almacen.totalEnPesos;
import static servicio.Almacen.vacio;

final class Documentos {

    private static final String[] MESES = {"enero", "febrero", "marzo", "abril", "mayo", "junio", "julio",
            "agosto", "septiembre", "octubre", "noviembre", "diciembre"};

    private final Almacen almacen;

    Documentos(Almacen almacen) {
        this.almacen = almacen;
    }

    // ---------------------------------------------------------------- receipt

    byte[] comprobantePdf(int id) {
        JsonObject c = almacen.comprobanteEmitido(id);
        JsonObject cliente = almacen.clienteDe(c);
        JsonObject sucursal = almacen.sucursalDe(c);
        Pdf pdf = new Pdf(nombreDeTipo(texto(c, "TipoComprobante")) + " " + serieFolio(c));
        pdf.texto("Emisor: " + texto(almacen.cuenta, "NombreDeUsuario") + "   RFC: " + almacen.rfcEmisor);
        if (sucursal != null) {
            pdf.texto("Sucursal: " + texto(sucursal, "Nombre") + "   " + nulo(texto(objeto(sucursal, "Direccion"), "DireccionCompleta")));
        }
        pdf.texto("Cliente: " + nulo(texto(cliente, "RazonSocial")) + "   RFC: " + nulo(texto(cliente, "RFC")));
        JsonObject direccion = Almacen.buscar(objetos(cliente, "Direcciones"), "DireccionId", entero(c, "DireccionId"));
        if (direccion != null) pdf.texto("Dirección: " + nulo(texto(direccion, "DireccionCompleta")));
        pdf.texto("Fecha: " + fechaHora(fecha(c, "Fecha")) + "   Estado: " + texto(c, "EstadoComprobante"));
        pdf.texto("Folio fiscal: " + nulo(texto(c, "FolioFiscal")));
        JsonObject metodo = Almacen.buscar(objetos(almacen.cuenta, "MetodosDePago"), "MetodoDePagoId", entero(c, "MetodoDePagoId"));
        pdf.texto("Método de pago: " + nulo(texto(metodo, "Descripcion")) + "   Moneda: " + moneda(c)
                + "   Tipo de cambio: " + dinero(tipoDeCambio(c)));
        pdf.espacio();
        pdf.fila(String.format("%9s  %-50s %14s %14s", "Cantidad", "Descripción", "P. unitario", "Importe"));
        for (JsonObject concepto : objetos(c, "Conceptos")) {
            String descripcion = texto(concepto, "Descripcion");
            if (vacio(descripcion)) descripcion = texto(objeto(concepto, "Concepto"), "Descripcion");
            BigDecimal importe = numero(concepto, "SubTotal");
            if (importe.signum() == 0) importe = numero(concepto, "Cantidad").multiply(numero(concepto, "PrecioUnitario"));
            pdf.fila(String.format("%9s  %-50s %14s %14s", numero(concepto, "Cantidad").stripTrailingZeros().toPlainString(),
                    corta(nulo(descripcion), 50), dinero(numero(concepto, "PrecioUnitario")), dinero(importe)));
        }
        pdf.espacio();
        BigDecimal[] subtotalYDescuento = subtotalYDescuento(c);
        pdf.fila(String.format("%76s %14s", "Subtotal", dinero(subtotalYDescuento[0])));
        if (subtotalYDescuento[1].signum() != 0) {
            String etiqueta = vacio(texto(c, "EtiquetaDescuento")) ? "Descuento" : texto(c, "EtiquetaDescuento");
            pdf.fila(String.format("%76s %14s", corta(etiqueta, 76), dinero(subtotalYDescuento[1])));
        }
        pdf.fila(String.format("%76s %14s", "Impuestos", dinero(numero(c, "TotalImpuestos"))));
        pdf.fila(String.format("%76s %14s", "Total " + moneda(c), dinero(numero(c, "TotalComprobante"))));
        BigDecimal pagado = almacen.pagadoDe(c);
        if (pagado.signum() != 0) pdf.fila(String.format("%76s %14s", "Pagado (MXN)", dinero(pagado)));
        pdf.espacio();
        if (!vacio(texto(c, "CondicionesDePago"))) pdf.texto("Condiciones de pago: " + texto(c, "CondicionesDePago"));
        if (!vacio(texto(c, "NotasDelCliente"))) pdf.texto("Notas: " + texto(c, "NotasDelCliente"));
        if (Almacen.esEstado(c, "Cancelada")) pdf.texto("CANCELADO. Motivo: " + nulo(texto(c, "MotivoCancelacion")));
        return pdf.terminar();
    }

    byte[] comprobanteXml(int id) {
        JsonObject c = almacen.comprobanteEmitido(id);
        JsonObject cliente = almacen.clienteDe(c);
        JsonObject sucursal = almacen.sucursalDe(c);
        BigDecimal[] subtotalYDescuento = subtotalYDescuento(c);
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        // The XML declares CFDI 3.3 but carries none of the seal and certificate attributes
        // (Sello, NoCertificado, Certificado) on Comprobante, no RegimenFiscal on Emisor, no
        // UsoCFDI on Receptor and no ClaveProdServ or ClaveUnidad on each Concepto; a CFDI 3.3
        // under the SAT standard must carry all of these, so this output only has the shape of a
        // receipt and would not validate as one.
        x.append("<cfdi:Comprobante xmlns:cfdi=\"http://www.sat.gob.mx/cfd/3\"")
                .append(" xmlns:tfd=\"http://www.sat.gob.mx/TimbreFiscalDigital\" Version=\"3.3\"");
        atributo(x, "Serie", texto(c, "Serie"));
        atributo(x, "Folio", String.valueOf(entero(c, "Folio")));
        atributo(x, "Fecha", texto(c, "Fecha"));
        atributo(x, "SubTotal", importe(subtotalYDescuento[0]));
        if (subtotalYDescuento[1].signum() != 0) atributo(x, "Descuento", importe(subtotalYDescuento[1]));
        atributo(x, "Moneda", moneda(c));
        atributo(x, "TipoCambio", tipoDeCambio(c).toPlainString());
        atributo(x, "Total", importe(numero(c, "TotalComprobante")));
        atributo(x, "TipoDeComprobante", "notacredito".equalsIgnoreCase(texto(c, "TipoComprobante")) ? "E" : "I");
        if (sucursal != null) {
            atributo(x, "LugarExpedicion", String.format("%05d", entero(objeto(sucursal, "Direccion"), "CodigoPostal")));
        }
        x.append(">\n  <cfdi:Emisor");
        atributo(x, "Rfc", almacen.rfcEmisor);
        atributo(x, "Nombre", texto(almacen.cuenta, "NombreDeUsuario"));
        x.append("/>\n  <cfdi:Receptor");
        atributo(x, "Rfc", nulo(texto(cliente, "RFC")));
        atributo(x, "Nombre", vacio(texto(cliente, "RazonSocial")) ? nulo(texto(c, "NombreCliente")) : texto(cliente, "RazonSocial"));
        x.append("/>\n  <cfdi:Conceptos>\n");
        for (JsonObject concepto : objetos(c, "Conceptos")) {
            JsonObject catalogo = objeto(concepto, "Concepto");
            String descripcion = texto(concepto, "Descripcion");
            x.append("    <cfdi:Concepto");
            atributo(x, "Cantidad", numero(concepto, "Cantidad").stripTrailingZeros().toPlainString());
            atributo(x, "Unidad", nulo(texto(catalogo, "UnidadDeMedida")));
            atributo(x, "NoIdentificacion", nulo(texto(catalogo, "Clave")));
            atributo(x, "Descripcion", vacio(descripcion) ? nulo(texto(catalogo, "Descripcion")) : descripcion);
            atributo(x, "ValorUnitario", importe(numero(concepto, "PrecioUnitario")));
            atributo(x, "Importe", importe(numero(concepto, "SubTotal")));
            x.append("/>\n");
        }
        // The TimbreFiscalDigital built here holds only Version, UUID and FechaTimbrado, with the
        // issue date reused as the stamping date; a real SAT stamp also carries RfcProvCertif,
        // SelloCFD, NoCertificadoSAT and SelloSAT.
        x.append("  </cfdi:Conceptos>\n  <cfdi:Complemento>\n    <tfd:TimbreFiscalDigital Version=\"1.1\"");
        atributo(x, "UUID", texto(c, "FolioFiscal"));
        atributo(x, "FechaTimbrado", texto(c, "Fecha"));
        x.append("/>\n  </cfdi:Complemento>\n</cfdi:Comprobante>\n");
        return x.toString().getBytes(StandardCharsets.UTF_8);
    }

    // ---------------------------------------------------------------- monthly reports

    byte[] reporteFacturas(int ano, int mes) {
        List<JsonObject> comprobantes = almacen.comprobantesDelMes(ano, mes);
        Pdf pdf = new Pdf("Reporte de comprobantes de " + periodo(ano, mes));
        pdf.texto("Emisor: " + texto(almacen.cuenta, "NombreDeUsuario") + "   RFC: " + almacen.rfcEmisor);
        pdf.texto("Comprobantes emitidos: " + comprobantes.size());
        pdf.espacio();
        pdf.fila(String.format("%-10s %-10s %-12s %-30s %-10s %14s", "Folio", "Fecha", "Tipo", "Cliente", "Estado", "Total MXN"));
        BigDecimal total = BigDecimal.ZERO;
        for (JsonObject c : comprobantes) {
            pdf.fila(String.format("%-10s %-10s %-12s %-30s %-10s %14s", corta(serieFolio(c), 10), dia(fecha(c, "Fecha")),
                    corta(nulo(texto(c, "TipoComprobante")), 12), corta(nulo(texto(c, "NombreCliente")), 30),
                    texto(c, "EstadoComprobante"), dinero(totalEnPesos(c))));
            if (!Almacen.esEstado(c, "Cancelada")) total = total.add(totalEnPesos(c));
        }
        pdf.espacio();
        pdf.fila(String.format("%76s %14s", "Total facturado sin canceladas (MXN)", dinero(total)));
        return pdf.terminar();
    }

    byte[] resumenFacturas(int ano, int mes) {
        Map<String, BigDecimal[]> porEstado = new LinkedHashMap<>();
        for (String estado : new String[]{"Creada", "Enviada", "Pagada", "Cancelada"}) {
            porEstado.put(estado, new BigDecimal[]{BigDecimal.ZERO, BigDecimal.ZERO});
        }
        BigDecimal pagado = BigDecimal.ZERO;
        BigDecimal porCobrar = BigDecimal.ZERO;
        BigDecimal impuestos = BigDecimal.ZERO;
        List<JsonObject> comprobantes = almacen.comprobantesDelMes(ano, mes);
        for (JsonObject c : comprobantes) {
            BigDecimal[] suma = porEstado.get(texto(c, "EstadoComprobante"));
            if (suma == null) continue;
            suma[0] = suma[0].add(BigDecimal.ONE);
            suma[1] = suma[1].add(totalEnPesos(c));
            if (Almacen.esEstado(c, "Cancelada")) continue;
            pagado = pagado.add(almacen.pagadoDe(c));
            porCobrar = porCobrar.add(totalEnPesos(c).subtract(almacen.pagadoDe(c)));
            impuestos = impuestos.add(enPesos(numero(c, "TotalImpuestos"), c));
        }
        Pdf pdf = new Pdf("Resumen de comprobantes de " + periodo(ano, mes));
        pdf.texto("Emisor: " + texto(almacen.cuenta, "NombreDeUsuario") + "   RFC: " + almacen.rfcEmisor);
        pdf.texto("Comprobantes emitidos: " + comprobantes.size() + "   Folios disponibles: "
                + entero(almacen.cuenta, "FacturasDisponibles"));
        pdf.espacio();
        pdf.fila(String.format("%-20s %10s %18s", "Estado", "Cantidad", "Total MXN"));
        for (Map.Entry<String, BigDecimal[]> e : porEstado.entrySet()) {
            pdf.fila(String.format("%-20s %10s %18s", e.getKey(), e.getValue()[0].toPlainString(), dinero(e.getValue()[1])));
        }
        pdf.espacio();
        pdf.fila(String.format("%-31s %18s", "Impuestos (MXN)", dinero(impuestos)));
        pdf.fila(String.format("%-31s %18s", "Cobrado (MXN)", dinero(pagado)));
        pdf.fila(String.format("%-31s %18s", "Por cobrar (MXN)", dinero(porCobrar)));
        return pdf.terminar();
    }

    byte[] reportePagos(int ano, int mes) {
        List<JsonObject> pagos = almacen.pagosDelMes(ano, mes);
        Pdf pdf = new Pdf("Reporte de pagos de " + periodo(ano, mes));
        pdf.texto("Emisor: " + texto(almacen.cuenta, "NombreDeUsuario") + "   RFC: " + almacen.rfcEmisor);
        pdf.texto("Pagos recibidos: " + pagos.size());
        pdf.espacio();
        pdf.fila(String.format("%-10s %-10s %-26s %-20s %-16s %14s", "Fecha", "Folio", "Cliente", "Método", "Cuenta", "Cantidad"));
        BigDecimal total = BigDecimal.ZERO;
        for (JsonObject p : pagos) {
            JsonObject c = almacen.comprobante(entero(p, "ComprobanteId"));
            pdf.fila(String.format("%-10s %-10s %-26s %-20s %-16s %14s", dia(fecha(p, "Fecha")),
                    corta(c == null ? "" : serieFolio(c), 10), corta(nulo(texto(c, "NombreCliente")), 26),
                    corta(nulo(texto(p, "DescripcionMetodoPago")), 20), corta(nulo(texto(p, "DescripcionCuentaBancaria")), 16),
                    dinero(numero(p, "Cantidad"))));
            total = total.add(numero(p, "Cantidad"));
        }
        pdf.espacio();
        pdf.fila(String.format("%86s %14s", "Total cobrado (MXN)", dinero(total)));
        return pdf.terminar();
    }

    byte[] reporteGastos(int ano, int mes) {
        List<JsonObject> gastos = almacen.gastosDelMes(ano, mes);
        Pdf pdf = new Pdf("Reporte de gastos de " + periodo(ano, mes));
        pdf.texto("Emisor: " + texto(almacen.cuenta, "NombreDeUsuario") + "   RFC: " + almacen.rfcEmisor);
        pdf.texto("Gastos registrados: " + gastos.size());
        pdf.espacio();
        pdf.fila(String.format("%-10s %-28s %-14s %-12s %-10s %14s %s", "Fecha", "Proveedor", "RFC", "Folio", "Pagado", "Total", "Moneda"));
        BigDecimal total = BigDecimal.ZERO;
        BigDecimal sinPagar = BigDecimal.ZERO;
        for (JsonObject g : gastos) {
            Date pago = fecha(g, "FechaPago");
            pdf.fila(String.format("%-10s %-28s %-14s %-12s %-10s %14s %s", dia(fecha(g, "FechaGasto")),
                    corta(nulo(texto(g, "NombreProveedor")), 28), corta(nulo(texto(g, "RFC")), 14),
                    corta(nulo(texto(g, "FolioFactura")), 12), pago == null ? "sin pagar" : dia(pago),
                    dinero(numero(g, "Total")), nulo(texto(g, "Moneda"))));
            BigDecimal enPesos = enPesos(numero(g, "Total"), g);
            total = total.add(enPesos);
            if (pago == null) sinPagar = sinPagar.add(enPesos);
        }
        pdf.espacio();
        pdf.fila(String.format("%78s %14s", "Total de gastos (MXN)", dinero(total)));
        pdf.fila(String.format("%78s %14s", "Sin pagar (MXN)", dinero(sinPagar)));
        return pdf.terminar();
    }

    // ---------------------------------------------------------------- logo

    /** A 96x96 PNG: a green rounded square with a white circle. */
    static byte[] logoPng() {
        BufferedImage imagen = new BufferedImage(96, 96, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = imagen.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new Color(0x2E, 0x7D, 0x32));
        g.fillRoundRect(0, 0, 96, 96, 24, 24);
        g.setColor(Color.WHITE);
        g.fillOval(24, 24, 48, 48);
        g.dispose();
        ByteArrayOutputStream salida = new ByteArrayOutputStream();
        try {
            ImageIO.write(imagen, "png", salida);
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
        return salida.toByteArray();
    }

    // ---------------------------------------------------------------- helpers

    /** Subtotal before discount and the discount, worked back from the totals the app sent. */
    private static BigDecimal[] subtotalYDescuento(JsonObject c) {
        BigDecimal conDescuento = numero(c, "TotalComprobante").subtract(numero(c, "TotalImpuestos"));
        BigDecimal porcentaje = numero(c, "PorcentajeDescuento");
        if (porcentaje.signum() == 0 || porcentaje.compareTo(BigDecimal.valueOf(100)) >= 0) {
            return new BigDecimal[]{conDescuento, BigDecimal.ZERO};
        }
        BigDecimal factor = BigDecimal.valueOf(100).subtract(porcentaje).divide(BigDecimal.valueOf(100));
        BigDecimal subtotal = conDescuento.divide(factor, MathContext.DECIMAL128);
        return new BigDecimal[]{subtotal, subtotal.subtract(conDescuento)};
    }

    private static String nombreDeTipo(String tipo) {
        String t = tipo == null ? "" : tipo.toLowerCase(Locale.ROOT);
        switch (t) {
            case "factura": return "Factura";
            case "honorarios": return "Recibo de honorarios";
            case "arrendamiento": return "Recibo de arrendamiento";
            case "notacredito": return "Nota de crédito";
            case "cartaporte": return "Carta porte";
            case "donativo": return "Recibo de donativo";
            default: return "Comprobante";
        }
    }

    private static String serieFolio(JsonObject c) {
        return nulo(texto(c, "Serie")) + "-" + entero(c, "Folio");
    }

    private static String moneda(JsonObject c) {
        return vacio(texto(c, "Moneda")) ? "MXN" : texto(c, "Moneda");
    }

    private static BigDecimal tipoDeCambio(JsonObject c) {
        BigDecimal t = numero(c, "TipoDeCambio");
        return t.signum() == 0 ? BigDecimal.ONE : t;
    }

    private static String periodo(int ano, int mes) {
        return MESES[mes - 1] + " de " + ano;
    }

    private static String dinero(BigDecimal cantidad) {
        return String.format(Locale.US, "%,.2f", cantidad);
    }

    private static String importe(BigDecimal cantidad) {
        return cantidad.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static String dia(Date f) {
        return f == null ? "" : new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(f);
    }

    private static String fechaHora(Date f) {
        return f == null ? "" : new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.US).format(f);
    }

    private static String nulo(String s) {
        return s == null ? "" : s;
    }

    private static String corta(String s, int largo) {
        return s.length() <= largo ? s : s.substring(0, largo);
    }

    private static void atributo(StringBuilder x, String nombre, String valor) {
        x.append(' ').append(nombre).append("=\"");
        for (char ch : nulo(valor).toCharArray()) {
            switch (ch) {
                case '&': x.append("&amp;"); break;
                case '<': x.append("&lt;"); break;
                case '>': x.append("&gt;"); break;
                case '"': x.append("&quot;"); break;
                default: x.append(ch < ' ' ? ' ' : ch);
            }
        }
        x.append('"');
    }

    /** A letter-size PDF written top to bottom: a title, text lines and fixed-width rows. */
    private static final class Pdf {
        private static final float MARGEN = 40;
        private final PDDocument documento = new PDDocument();
        private static final PDType1Font NEGRITA = new PDType1Font(Standard14Fonts.FontName.HELVETICA_BOLD);
        private static final PDType1Font NORMAL = new PDType1Font(Standard14Fonts.FontName.HELVETICA);
        private static final PDType1Font FIJA = new PDType1Font(Standard14Fonts.FontName.COURIER);
        private PDPageContentStream contenido;
        private float y;

        Pdf(String titulo) {
            documento.getDocumentInformation().setTitle(titulo);
            escribir(titulo, NEGRITA, 15, 24);
            espacio();
        }

        void texto(String linea) {
            escribir(corta(linea, 110), NORMAL, 10, 14);
        }

        void fila(String linea) {
            escribir(corta(linea, 105), FIJA, 8, 11);
        }

        void espacio() {
            y -= 8;
        }

        private void escribir(String linea, PDType1Font fuente, float tamano, float alto) {
            try {
                if (contenido == null || y - alto < MARGEN) {
                    if (contenido != null) contenido.close();
                    PDPage pagina = new PDPage(PDRectangle.LETTER);
                    documento.addPage(pagina);
                    contenido = new PDPageContentStream(documento, pagina);
                    y = pagina.getMediaBox().getHeight() - MARGEN;
                }
                y -= alto;
                contenido.beginText();
                contenido.setFont(fuente, tamano);
                contenido.newLineAtOffset(MARGEN, y);
                contenido.showText(winAnsi(linea));
                contenido.endText();
            } catch (IOException ex) {
                throw new UncheckedIOException(ex);
            }
        }

        byte[] terminar() {
            try {
                contenido.close();
                ByteArrayOutputStream salida = new ByteArrayOutputStream();
                documento.save(salida);
                documento.close();
                return salida.toByteArray();
            } catch (IOException ex) {
                throw new UncheckedIOException(ex);
            }
        }

        /** The standard fonts encode Latin-1 text; anything else becomes '?'. */
        private static String winAnsi(String s) {
            StringBuilder b = new StringBuilder(s.length());
            for (char ch : s.toCharArray()) {
                b.append(ch < ' ' ? ' ' : (ch > '~' && ch < 0xA0) || ch > 0xFF ? '?' : ch);
            }
            return b.toString();
        }
    }
}
