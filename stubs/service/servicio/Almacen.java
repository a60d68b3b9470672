// Stands in for the invoicing web service: the account read from cuenta.json and, in memory, the
// clients, concepts, receipts, expenses, payments and store transactions it keeps while it runs.
package servicio;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

final class Almacen {

    static final String FORMATO_FECHA = "yyyy-MM-dd'T'HH:mm:ss";

    /** The list resources: path name, id field and the element type named in TipoDatoResultado. */
    enum Recurso {
        CLIENTES("Clientes", "ClienteId", "Cliente"),
        CONCEPTOS("Conceptos", "ConceptoId", "Concepto"),
        GASTOS("Gastos", "GastoId", "Gasto"),
        COMPROBANTES("Comprobantes", "ComprobanteId", "Comprobante"),
        PAGOS("PagosComprobante", "PagoComprobanteId", "PagoComprobante");

        final String ruta;
        final String campoId;
        final String tipo;

        Recurso(String ruta, String campoId, String tipo) {
            this.ruta = ruta;
            this.campoId = campoId;
            this.tipo = tipo;
        }

        static Recurso porRuta(String ruta) {
            for (Recurso r : values()) {
                if (r.ruta.equalsIgnoreCase(ruta)) return r;
            }
            return null;
        }
    }

    /** A 4xx answer with the ModelState items the app shows. */
    static final class ErrorDeSolicitud extends RuntimeException {
        final int estado;
        final List<String> items;

        ErrorDeSolicitud(int estado, String... items) {
            super(items.length > 0 ? items[0] : "");
            this.estado = estado;
            this.items = Arrays.asList(items);
        }
    }

    final String usuario;
    final String contrasena;
    final String rfcEmisor;
    /** The account as the Usuario answer gives it (without DireccionLogo and FacturacionReciente). */
    final JsonObject cuenta;

    private final Map<Recurso, Map<Integer, JsonObject>> datos = new HashMap<>();
    private final Map<Recurso, Integer> ultimosIds = new HashMap<>();
    private int ultimaDireccionId;
    private int ultimoMobilPaymentId;
    private final Map<String, JsonObject> transacciones = new HashMap<>();

    Almacen(String archivo) throws IOException {
        JsonObject raiz;
        try (Reader lector = Files.newBufferedReader(Paths.get(archivo), StandardCharsets.UTF_8)) {
            raiz = JsonParser.parseReader(lector).getAsJsonObject();
        }
        usuario = texto(raiz, "Usuario");
        contrasena = texto(raiz, "Contrasena");
        rfcEmisor = texto(raiz, "RFC");
        cuenta = raiz.getAsJsonObject("Cuenta");
        for (Recurso r : Recurso.values()) {
            datos.put(r, new LinkedHashMap<Integer, JsonObject>());
            ultimosIds.put(r, 0);
        }
        // Real address ids continue after the ones the branches already use.
        for (JsonObject s : objetos(cuenta, "Sucursales")) {
            JsonObject d = objeto(s, "Direccion");
            if (d != null) ultimaDireccionId = Math.max(ultimaDireccionId, entero(d, "DireccionId"));
        }
    }

    // ---------------------------------------------------------------- Usuario

    JsonObject usuario(String direccionLogo) {
        JsonObject u = cuenta.deepCopy();
        u.addProperty("DireccionLogo", direccionLogo);
        JsonArray detalles = new JsonArray();
        Calendar mes = Calendar.getInstance();
        mes.add(Calendar.MONTH, -5);
        for (int i = 0; i < 6; i++) {
            int ano = mes.get(Calendar.YEAR);
            int numeroMes = mes.get(Calendar.MONTH) + 1;
            BigDecimal pagado = BigDecimal.ZERO;
            BigDecimal sinPagar = BigDecimal.ZERO;
            for (JsonObject c : comprobantesDelMes(ano, numeroMes)) {
                if (esEstado(c, "Cancelada")) continue;
                BigDecimal total = totalEnPesos(c);
                BigDecimal cubierto = pagadoDe(c);
                pagado = pagado.add(cubierto);
                sinPagar = sinPagar.add(total.subtract(cubierto));
            }
            BigDecimal gasto = BigDecimal.ZERO;
            for (JsonObject g : gastosDelMes(ano, numeroMes)) {
                gasto = gasto.add(enPesos(numero(g, "Total"), g));
            }
            JsonObject periodo = new JsonObject();
            periodo.addProperty("Año", ano);
            periodo.addProperty("Mes", numeroMes);
            JsonObject detalle = new JsonObject();
            detalle.add("Periodo", periodo);
            detalle.addProperty("Pagado", pagado.setScale(2, RoundingMode.HALF_UP));
            detalle.addProperty("SinPagar", sinPagar.setScale(2, RoundingMode.HALF_UP));
            detalle.addProperty("Gasto", gasto.setScale(2, RoundingMode.HALF_UP));
            detalles.add(detalle);
            mes.add(Calendar.MONTH, 1);
        }
        JsonObject reciente = new JsonObject();
        reciente.add("Detalles", detalles);
        u.add("FacturacionReciente", reciente);
        return u;
    }

    // ---------------------------------------------------------------- lists

    JsonObject listar(Recurso r, Map<String, String> p) {
        List<JsonObject> encontrados = new ArrayList<>();
        for (JsonObject o : datos.get(r).values()) {
            if (coincide(r, o, p)) encontrados.add(o);
        }
        if (r == Recurso.COMPROBANTES || r == Recurso.GASTOS) {
            final String campoFecha = r == Recurso.GASTOS ? "FechaGasto" : "Fecha";
            // Newest first; the same date puts the later id first.
            encontrados.sort(Comparator.comparingLong((JsonObject o) -> milisegundos(o, campoFecha))
                    .thenComparingInt(o -> entero(o, r.campoId)).reversed());
        }
        int pagina = enteroDe(p.get("p"), 0);
        int porPagina = enteroDe(p.get("epp"), 20);
        if (porPagina <= 0) porPagina = 20;
        JsonArray resultados = new JsonArray();
        for (int i = pagina * porPagina; i >= 0 && i < encontrados.size() && i < (pagina + 1) * porPagina; i++) {
            resultados.add(encontrados.get(i));
        }
        JsonObject consulta = new JsonObject();
        consulta.addProperty("TotalResultados", encontrados.size());
        consulta.addProperty("CantidadPorPagina", porPagina);
        consulta.addProperty("TotalDePaginas", (encontrados.size() + porPagina - 1) / porPagina);
        consulta.addProperty("PaginaActual", pagina);
        consulta.addProperty("TipoDatoResultado", r.tipo);
        consulta.add("Resultados", resultados);
        return consulta;
    }

    private boolean coincide(Recurso r, JsonObject o, Map<String, String> p) {
        switch (r) {
            case CLIENTES:
                return contiene(p, "rfc", texto(o, "RFC"), "nombre", texto(o, "RazonSocial"),
                        "nombre", texto(o, "NombreDeContacto"), "email", texto(o, "Email"));
            case CONCEPTOS:
                return contiene(p, "clave", texto(o, "Clave"), "descripcion", texto(o, "Descripcion"));
            case GASTOS:
                return contiene(p, "folio", texto(o, "FolioFactura"), "folio", texto(o, "FolioFiscalFactura"))
                        && enRango(fecha(o, "FechaGasto"), p);
            case PAGOS:
                return !p.containsKey("comprobanteid")
                        || enteroDe(p.get("comprobanteid"), -1) == entero(o, "ComprobanteId");
            default:
                JsonObject cliente = clienteDe(o);
                String tipo = p.get("tipodocumento");
                String estado = p.get("estado");
                return contiene(p, "rfc", cliente == null ? null : texto(cliente, "RFC"),
                        "nombrecliente", texto(o, "NombreCliente"))
                        && (tipo == null || tipo.equalsIgnoreCase(texto(o, "TipoComprobante")))
                        && (estado == null || esEstado(o, estado))
                        && (!p.containsKey("sucursalid") || enteroDe(p.get("sucursalid"), -1) == entero(o, "SucursalId"))
                        && enRango(fecha(o, "Fecha"), p);
        }
    }

    /** Pairs of (param, value): true when no param is given, or any given one is contained in its value. */
    private static boolean contiene(Map<String, String> p, String... pares) {
        boolean hayFiltro = false;
        for (int i = 0; i < pares.length; i += 2) {
            String buscado = p.get(pares[i]);
            if (buscado == null) continue;
            hayFiltro = true;
            String valor = pares[i + 1];
            if (valor != null && valor.toLowerCase(Locale.ROOT).contains(buscado.toLowerCase(Locale.ROOT))) return true;
        }
        return !hayFiltro;
    }

    /** fechainicio and fechafinal (dd-MM-yyyy) both count whole days. */
    private static boolean enRango(Date f, Map<String, String> p) {
        Date inicio = diaDe(p.get("fechainicio"));
        Date fin = diaDe(p.get("fechafinal"));
        if (inicio == null && fin == null) return true;
        if (f == null) return false;
        if (inicio != null && f.before(inicio)) return false;
        if (fin != null) {
            Calendar siguiente = Calendar.getInstance();
            siguiente.setTime(fin);
            siguiente.add(Calendar.DAY_OF_MONTH, 1);
            if (!f.before(siguiente.getTime())) return false;
        }
        return true;
    }

    // ---------------------------------------------------------------- single items

    JsonObject obtener(Recurso r, int id) {
        JsonObject o = datos.get(r).get(id);
        if (o == null) throw new ErrorDeSolicitud(404, "No existe " + r.tipo + " con id " + id);
        return o;
    }

    JsonObject crear(Recurso r, JsonObject o) {
        preparar(r, o, null);
        int id = ultimosIds.get(r) + 1;
        ultimosIds.put(r, id);
        o.addProperty(r.campoId, id);
        datos.get(r).put(id, o);
        if (r == Recurso.PAGOS) actualizarEstadoPorPagos(entero(o, "ComprobanteId"));
        return o;
    }

    JsonObject reemplazar(Recurso r, int id, JsonObject o) {
        JsonObject anterior = obtener(r, id);
        preparar(r, o, anterior);
        o.addProperty(r.campoId, id);
        datos.get(r).put(id, o);
        if (r == Recurso.PAGOS) {
            actualizarEstadoPorPagos(entero(anterior, "ComprobanteId"));
            actualizarEstadoPorPagos(entero(o, "ComprobanteId"));
        }
        return o;
    }

    void eliminar(Recurso r, int id) {
        JsonObject o = obtener(r, id);
        datos.get(r).remove(id);
        if (r == Recurso.PAGOS) actualizarEstadoPorPagos(entero(o, "ComprobanteId"));
    }

    /** Validates and fills what the service assigns; nothing changes when it throws. */
    private void preparar(Recurso r, JsonObject o, JsonObject anterior) {
        List<String> errores = new ArrayList<>();
        switch (r) {
            case CLIENTES:
                if (vacio(texto(o, "RFC"))) errores.add("El RFC es obligatorio");
                if (vacio(texto(o, "RazonSocial"))) errores.add("La razón social es obligatoria");
                fallar(errores);
                for (JsonObject d : objetos(o, "Direcciones")) {
                    if (entero(d, "DireccionId") <= 0) d.addProperty("DireccionId", ++ultimaDireccionId);
                }
                break;
            case CONCEPTOS:
                if (vacio(texto(o, "Descripcion"))) errores.add("La descripción es obligatoria");
                fallar(errores);
                break;
            case GASTOS:
                if (!o.has("TipoDeCambio")) o.addProperty("TipoDeCambio", BigDecimal.ONE);
                break;
            case PAGOS:
                prepararPago(o, errores);
                break;
            default:
                if (anterior != null && !esEstado(anterior, "Borrador")) {
                    throw new ErrorDeSolicitud(400, "El comprobante ya fue emitido y no se puede modificar");
                }
                prepararComprobante(o, errores);
        }
    }

    private void prepararComprobante(JsonObject c, List<String> errores) {
        // State the app keeps for itself; the app fetches the client by ClienteId.
        for (String campo : new String[]{"cliente", "pagosData", "pagado", "porPagar", "calculatedDiscount", "calculatedSubtotal"}) {
            c.remove(campo);
        }
        if (fecha(c, "Fecha") == null) c.addProperty("Fecha", formatoFecha().format(new Date()));
        JsonObject cliente = clienteDe(c);
        if (vacio(texto(c, "NombreCliente")) && cliente != null) c.addProperty("NombreCliente", texto(cliente, "RazonSocial"));
        if (booleano(c, "EsBorrador")) {
            c.addProperty("EstadoComprobante", "Borrador");
            return;
        }
        JsonObject sucursal = sucursalDe(c);
        if (cliente == null) errores.add("Selecciona un cliente");
        if (objetos(c, "Conceptos").isEmpty()) errores.add("Agrega al menos un concepto");
        if (sucursal == null) errores.add("No hay sucursales configuradas");
        if (entero(cuenta, "FacturasDisponibles") <= 0) errores.add("No tienes folios disponibles");
        fallar(errores);

        int folio = Math.max(entero(sucursal, "Folio"), 1);
        sucursal.addProperty("Folio", folio + 1);
        c.addProperty("SucursalId", entero(sucursal, "SucursalId"));
        c.addProperty("Serie", texto(sucursal, "Serie"));
        c.addProperty("Folio", folio);
        c.addProperty("FolioFiscal", UUID.randomUUID().toString().toUpperCase(Locale.ROOT));
        if (vacio(texto(c, "TipoComprobante"))) {
            String tipo = texto(c, "TipoDocumento");
            c.addProperty("TipoComprobante", vacio(tipo) ? "ingreso" : tipo);
        }
        c.addProperty("EstadoComprobante", booleano(c, "EnviarAlCliente") ? "Enviada" : "Creada");
        cuenta.addProperty("FacturasDisponibles", entero(cuenta, "FacturasDisponibles") - 1);
    }

    private void prepararPago(JsonObject p, List<String> errores) {
        for (String campo : new String[]{"fechaFactura", "folioFactura", "porPagarFactura", "totalFactura"}) {
            p.remove(campo);
        }
        JsonObject c = datos.get(Recurso.COMPROBANTES).get(entero(p, "ComprobanteId"));
        if (c == null) errores.add("El comprobante no existe");
        else if (esEstado(c, "Pagada")) errores.add("El comprobante ya está pagado");
        else if (esEstado(c, "Borrador") || esEstado(c, "Cancelada")) errores.add("Solo se registran pagos de comprobantes emitidos");
        if (numero(p, "Cantidad").signum() <= 0) errores.add("La cantidad debe ser mayor a cero");
        fallar(errores);
        if (fecha(p, "Fecha") == null) p.addProperty("Fecha", formatoFecha().format(new Date()));
        JsonObject metodo = buscar(objetos(cuenta, "MetodosDePago"), "MetodoDePagoId", entero(p, "MetodoDePagoId"));
        JsonObject banco = buscar(objetos(cuenta, "CuentasBancarias"), "CuentaBancariaId", entero(p, "CuentaBancariaId"));
        p.addProperty("DescripcionMetodoPago", metodo == null ? "" : texto(metodo, "Descripcion"));
        p.addProperty("DescripcionCuentaBancaria", banco == null ? "" : texto(banco, "Banco") + " " + texto(banco, "Cuenta"));
    }

    /** Pagada when the payments cover the total in pesos; back to Creada/Enviada when they no longer do. */
    private void actualizarEstadoPorPagos(int comprobanteId) {
        JsonObject c = datos.get(Recurso.COMPROBANTES).get(comprobanteId);
        if (c == null || esEstado(c, "Borrador") || esEstado(c, "Cancelada")) return;
        BigDecimal pagos = sumaPagos(comprobanteId);
        if (pagos.signum() > 0 && pagos.compareTo(totalEnPesos(c)) >= 0) {
            c.addProperty("EstadoComprobante", "Pagada");
        } else if (esEstado(c, "Pagada")) {
            c.addProperty("EstadoComprobante", booleano(c, "EnviarAlCliente") ? "Enviada" : "Creada");
        }
    }

    /** "" on success, "-3" when the receipt is unknown, a draft or already cancelled. */
    String cancelar(int id, String motivo) {
        JsonObject c = datos.get(Recurso.COMPROBANTES).get(id);
        if (c == null || esEstado(c, "Borrador") || esEstado(c, "Cancelada")) return "-3";
        c.addProperty("EstadoComprobante", "Cancelada");
        c.addProperty("MotivoCancelacion", motivo);
        return "";
    }

    /**
     * Credits the number after the last "f" of productKey ("mns_f006" = 6), once per transactionId.
     * The store can't confirm a purchase here, so every purchase is refused unless a test has set
     * ServicioFacturacion.comprasVerificadasParaPruebas.
     */
    JsonObject registrarCompra(JsonObject pago) {
        String transaccion = texto(pago, "transactionId");
        JsonObject anterior = vacio(transaccion) ? null : transacciones.get(transaccion);
        if (anterior != null) return anterior;
        String clave = texto(pago, "productKey");
        int facturas = clave == null ? 0 : enteroDe(clave.substring(clave.lastIndexOf('f') + 1), 0);
        List<String> errores = new ArrayList<>();
        if (vacio(transaccion)) errores.add("Falta el identificador de la transacción");
        if (facturas <= 0) errores.add("El producto no es válido");
        if (!ServicioFacturacion.comprasVerificadasParaPruebas) errores.add("La tienda no confirmó la compra");
        fallar(errores);
        pago.addProperty("mobilPaymentId", ++ultimoMobilPaymentId);
        transacciones.put(transaccion, pago);
        cuenta.addProperty("FacturasDisponibles", entero(cuenta, "FacturasDisponibles") + facturas);
        return pago;
    }

    // ---------------------------------------------------------------- queries for documents and reports

    JsonObject comprobanteEmitido(int id) {
        JsonObject c = obtener(Recurso.COMPROBANTES, id);
        if (esEstado(c, "Borrador")) throw new ErrorDeSolicitud(400, "El comprobante es un borrador");
        return c;
    }

    /** Issued receipts (any state but Borrador) dated in the month, oldest first. */
    List<JsonObject> comprobantesDelMes(int ano, int mes) {
        List<JsonObject> lista = new ArrayList<>();
        for (JsonObject c : datos.get(Recurso.COMPROBANTES).values()) {
            if (!esEstado(c, "Borrador") && enMes(fecha(c, "Fecha"), ano, mes)) lista.add(c);
        }
        ordenarPorFecha(lista, "Fecha");
        return lista;
    }

    List<JsonObject> pagosDelMes(int ano, int mes) {
        List<JsonObject> lista = new ArrayList<>();
        for (JsonObject p : datos.get(Recurso.PAGOS).values()) {
            if (enMes(fecha(p, "Fecha"), ano, mes)) lista.add(p);
        }
        ordenarPorFecha(lista, "Fecha");
        return lista;
    }

    List<JsonObject> gastosDelMes(int ano, int mes) {
        List<JsonObject> lista = new ArrayList<>();
        for (JsonObject g : datos.get(Recurso.GASTOS).values()) {
            if (enMes(fecha(g, "FechaGasto"), ano, mes)) lista.add(g);
        }
        ordenarPorFecha(lista, "FechaGasto");
        return lista;
    }

    JsonObject comprobante(int id) {
        return datos.get(Recurso.COMPROBANTES).get(id);
    }

    /** The stored client of ClienteId, or null. */
    JsonObject clienteDe(JsonObject comprobante) {
        return datos.get(Recurso.CLIENTES).get(entero(comprobante, "ClienteId"));
    }

    JsonObject sucursalDe(JsonObject comprobante) {
        List<JsonObject> sucursales = objetos(cuenta, "Sucursales");
        JsonObject s = buscar(sucursales, "SucursalId", entero(comprobante, "SucursalId"));
        return s != null ? s : (sucursales.isEmpty() ? null : sucursales.get(0));
    }

    BigDecimal sumaPagos(int comprobanteId) {
        BigDecimal suma = BigDecimal.ZERO;
        for (JsonObject p : datos.get(Recurso.PAGOS).values()) {
            if (entero(p, "ComprobanteId") == comprobanteId) suma = suma.add(numero(p, "Cantidad"));
        }
        return suma;
    }

    /** What is paid of a receipt in pesos: all of it when Pagada, else its payments up to the total. */
    BigDecimal pagadoDe(JsonObject c) {
        BigDecimal total = totalEnPesos(c);
        return esEstado(c, "Pagada") ? total : sumaPagos(entero(c, "ComprobanteId")).min(total);
    }

    static BigDecimal totalEnPesos(JsonObject c) {
        return enPesos(numero(c, "TotalComprobante"), c);
    }

    /** The amount times the item's TipoDeCambio (missing or zero = 1). */
    static BigDecimal enPesos(BigDecimal cantidad, JsonObject o) {
        BigDecimal tipo = numero(o, "TipoDeCambio");
        return tipo.signum() == 0 ? cantidad : cantidad.multiply(tipo);
    }

    // ---------------------------------------------------------------- JSON helpers

    static boolean esEstado(JsonObject c, String estado) {
        return estado.equalsIgnoreCase(texto(c, "EstadoComprobante"));
    }

    static String texto(JsonObject o, String campo) {
        JsonElement e = o == null ? null : o.get(campo);
        return e != null && e.isJsonPrimitive() ? e.getAsString() : null;
    }

    static int entero(JsonObject o, String campo) {
        try {
            return numero(o, campo).intValue();
        } catch (ArithmeticException ex) {
            return 0;
        }
    }

    static BigDecimal numero(JsonObject o, String campo) {
        JsonElement e = o == null ? null : o.get(campo);
        try {
            return e != null && e.isJsonPrimitive() ? e.getAsBigDecimal() : BigDecimal.ZERO;
        } catch (NumberFormatException ex) {
            return BigDecimal.ZERO;
        }
    }

    static boolean booleano(JsonObject o, String campo) {
        JsonElement e = o.get(campo);
        return e != null && e.isJsonPrimitive() && e.getAsBoolean();
    }

    static JsonObject objeto(JsonObject o, String campo) {
        JsonElement e = o == null ? null : o.get(campo);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    static List<JsonObject> objetos(JsonObject o, String campo) {
        List<JsonObject> lista = new ArrayList<>();
        JsonElement e = o == null ? null : o.get(campo);
        if (e != null && e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) {
                if (x.isJsonObject()) lista.add(x.getAsJsonObject());
            }
        }
        return lista;
    }

    static JsonObject buscar(List<JsonObject> lista, String campoId, int id) {
        for (JsonObject o : lista) {
            if (entero(o, campoId) == id) return o;
        }
        return null;
    }

    static Date fecha(JsonObject o, String campo) {
        String s = texto(o, campo);
        try {
            return s == null ? null : formatoFecha().parse(s);
        } catch (ParseException ex) {
            return null;
        }
    }

    static SimpleDateFormat formatoFecha() {
        return new SimpleDateFormat(FORMATO_FECHA, Locale.US);
    }

    static boolean vacio(String s) {
        return s == null || s.trim().isEmpty();
    }

    static int enteroDe(String s, int siFalla) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException ex) {
            return siFalla;
        }
    }

    private static Date diaDe(String ddMMyyyy) {
        if (ddMMyyyy == null) return null;
        SimpleDateFormat f = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        f.setLenient(false);
        try {
            return f.parse(ddMMyyyy);
        } catch (ParseException ex) {
            return null;
        }
    }

    private static boolean enMes(Date f, int ano, int mes) {
        if (f == null) return false;
        Calendar c = Calendar.getInstance();
        c.setTime(f);
        return c.get(Calendar.YEAR) == ano && c.get(Calendar.MONTH) + 1 == mes;
    }

    private static void ordenarPorFecha(List<JsonObject> lista, final String campo) {
        lista.sort(Comparator.comparingLong(o -> milisegundos(o, campo)));
    }

    private static long milisegundos(JsonObject o, String campo) {
        Date f = fecha(o, campo);
        return f == null ? 0 : f.getTime();
    }

    private static void fallar(List<String> errores) {
        if (!errores.isEmpty()) throw new ErrorDeSolicitud(400, errores.toArray(new String[0]));
    }
}
