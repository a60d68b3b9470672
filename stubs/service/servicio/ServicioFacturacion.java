// Stands in for the invoicing web service the app calls under /v1/api/: a local HTTP server on
// 127.0.0.1 that answers every call of the app from the account in cuenta.json and what it keeps
// in memory while it runs.
package servicio;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import servicio.Almacen.ErrorDeSolicitud;
import servicio.Almacen.Recurso;

public final class ServicioFacturacion {

    private static final String PREFIJO = "/v1/api/";
    private static final String RUTA_LOGO = "/logo.png";
    private static final String JSON = "application/json; charset=utf-8";

    /**
     * For tests only; false by default, and nothing outside the tests sets it. The store's check of
     * a purchase can't be had here, so ipn/ refuses every purchase unless a test sets this.
     */
    public static volatile boolean comprasVerificadasParaPruebas = false;

    private final HttpServer servidor;
    private final Almacen almacen;
    private final Documentos documentos;
    private final Gson gson = new GsonBuilder().setDateFormat(Almacen.FORMATO_FECHA).create();
    private final byte[] logo = Documentos.logoPng();

    private ServicioFacturacion(HttpServer servidor, Almacen almacen) {
        this.servidor = servidor;
        this.almacen = almacen;
        this.documentos = new Documentos(almacen);
    }

    /** Starts the service on 127.0.0.1 (port 0 = any free one) with the account of servicio.datos. */
    public static ServicioFacturacion iniciar(int puerto) {
        try {
            Almacen almacen = new Almacen(System.getProperty("servicio.datos", "stubs/service/cuenta.json"));
            HttpServer servidor = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), puerto), 0);
            final ServicioFacturacion servicio = new ServicioFacturacion(servidor, almacen);
            servidor.createContext("/", servicio::atender);
            servidor.start();
            return servicio;
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    public int getPuerto() {
        return servidor.getAddress().getPort();
    }

    public String getUrlBase() {
        return "http://127.0.0.1:" + getPuerto() + PREFIJO;
    }

    public void detener() {
        servidor.stop(0);
    }

    public static void main(String[] args) {
        ServicioFacturacion servicio = iniciar(Integer.parseInt(System.getProperty("servicio.puerto", "8080")));
        System.out.println("Servicio de facturación en " + servicio.getUrlBase());
        System.out.println("Usuario: " + servicio.almacen.usuario);
    }

    // ---------------------------------------------------------------- dispatch

    private void atender(HttpExchange http) throws IOException {
        try {
            String ruta = http.getRequestURI().getPath();
            if (ruta.equals(RUTA_LOGO) && http.getRequestMethod().equals("GET")) {
                responder(http, 200, "image/png", logo);
            } else if (!ruta.startsWith(PREFIJO)) {
                throw new ErrorDeSolicitud(404, "No existe la ruta " + ruta);
            } else if (!autorizado(http)) {
                http.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"facturacion\"");
                error(http, new ErrorDeSolicitud(401, "Usuario o contraseña incorrectos"));
            } else {
                String[] partes = ruta.substring(PREFIJO.length()).split("/");
                if (partes.length > 2) throw new ErrorDeSolicitud(404, "No existe la ruta " + ruta);
                String id = partes.length > 1 ? partes[1] : "";
                synchronized (almacen) {
                    atenderApi(http, partes[0].toLowerCase(Locale.ROOT), id);
                }
            }
        } catch (ErrorDeSolicitud ex) {
            error(http, ex);
        } catch (RuntimeException ex) {
            ex.printStackTrace();
            error(http, new ErrorDeSolicitud(500, "Error interno: " + ex));
        } finally {
            http.close();
        }
    }

    private void atenderApi(HttpExchange http, String recurso, String id) throws IOException {
        String metodo = http.getRequestMethod();
        Map<String, String> p = parametros(http.getRequestURI().getRawQuery());
        Recurso lista = Recurso.porRuta(recurso);
        if (lista != null) {
            atenderLista(http, lista, metodo, id, p);
            return;
        }
        switch (recurso) {
            case "usuario":
                exigir(metodo, "GET", id.isEmpty());
                String host = http.getRequestHeaders().getFirst("Host");
                if (host == null) host = "127.0.0.1:" + getPuerto();
                json(http, 200, almacen.usuario("http://" + host + RUTA_LOGO));
                break;
            case "ipn":
                exigir(metodo, "POST", id.isEmpty());
                json(http, 200, almacen.registrarCompra(cuerpoJson(http)));
                break;
            case "comprobantecancelar":
                exigir(metodo, "POST", !id.isEmpty());
                String motivo = new String(leer(http.getRequestBody()), StandardCharsets.UTF_8);
                responder(http, 200, "text/plain; charset=utf-8", almacen.cancelar(Almacen.enteroDe(id, 0), motivo)
                        .getBytes(StandardCharsets.UTF_8));
                break;
            case "comprobantepdf":
            case "facturapdf":
                exigir(metodo, "GET", !id.isEmpty());
                responder(http, 200, "application/pdf", documentos.comprobantePdf(numeroDeRuta(id)));
                break;
            case "comprobantexml":
            case "facturaxml":
                exigir(metodo, "GET", !id.isEmpty());
                responder(http, 200, "application/xml; charset=utf-8", documentos.comprobanteXml(numeroDeRuta(id)));
                break;
            case "reportefacturas":
            case "resumenfacturas":
            case "reportepagos":
            case "reportegastos":
                exigir(metodo, "GET", id.isEmpty());
                int ano = Almacen.enteroDe(p.get("ano"), 0);
                int mes = Almacen.enteroDe(p.get("mes"), 0);
                if (ano < 1 || mes < 1 || mes > 12) throw new ErrorDeSolicitud(400, "Indica el año y el mes (1 a 12)");
                byte[] pdf = recurso.equals("reportefacturas") ? documentos.reporteFacturas(ano, mes)
                        : recurso.equals("resumenfacturas") ? documentos.resumenFacturas(ano, mes)
                        : recurso.equals("reportepagos") ? documentos.reportePagos(ano, mes)
                        : documentos.reporteGastos(ano, mes);
                responder(http, 200, "application/pdf", pdf);
                break;
            default:
                throw new ErrorDeSolicitud(404, "No existe el recurso " + recurso);
        }
    }

    private void atenderLista(HttpExchange http, Recurso r, String metodo, String id, Map<String, String> p) throws IOException {
        if (id.isEmpty()) {
            if (metodo.equals("GET")) json(http, 200, almacen.listar(r, p));
            else if (metodo.equals("POST")) json(http, 200, almacen.crear(r, cuerpoJson(http)));
            else throw new ErrorDeSolicitud(405, "Método no permitido");
        } else if (metodo.equals("GET")) {
            json(http, 200, almacen.obtener(r, numeroDeRuta(id)));
        } else if (metodo.equals("PUT")) {
            json(http, 200, almacen.reemplazar(r, numeroDeRuta(id), cuerpoJson(http)));
        } else if (metodo.equals("DELETE")) {
            almacen.eliminar(r, numeroDeRuta(id));
            responder(http, 200, JSON, new byte[0]);
        } else {
            throw new ErrorDeSolicitud(405, "Método no permitido");
        }
    }

    // ---------------------------------------------------------------- request helpers

    private boolean autorizado(HttpExchange http) {
        String cabecera = http.getRequestHeaders().getFirst("Authorization");
        if (cabecera == null || !cabecera.regionMatches(true, 0, "Basic ", 0, 6)) return false;
        String par;
        try {
            par = new String(Base64.getDecoder().decode(cabecera.substring(6).trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException ex) {
            return false;
        }
        int dosPuntos = par.indexOf(':');
        return dosPuntos >= 0 && par.substring(0, dosPuntos).equals(almacen.usuario)
                && par.substring(dosPuntos + 1).equals(almacen.contrasena);
    }

    private static void exigir(String metodo, String esperado, boolean rutaValida) {
        if (!rutaValida) throw new ErrorDeSolicitud(404, "No existe la ruta");
        if (!metodo.equals(esperado)) throw new ErrorDeSolicitud(405, "Método no permitido");
    }

    private static int numeroDeRuta(String id) {
        int numero = Almacen.enteroDe(id, Integer.MIN_VALUE);
        if (numero == Integer.MIN_VALUE) throw new ErrorDeSolicitud(404, "No existe el id " + id);
        return numero;
    }

    /** The app appends params unescaped; keys are read in lower case, and '+' stays '+'. */
    private static Map<String, String> parametros(String consulta) throws UnsupportedEncodingException {
        Map<String, String> p = new HashMap<>();
        if (consulta == null) return p;
        for (String par : consulta.split("&")) {
            if (par.isEmpty()) continue;
            int igual = par.indexOf('=');
            String clave = igual < 0 ? par : par.substring(0, igual);
            String valor = igual < 0 ? "" : par.substring(igual + 1);
            p.put(decodificar(clave).toLowerCase(Locale.ROOT), decodificar(valor));
        }
        return p;
    }

    private static String decodificar(String s) throws UnsupportedEncodingException {
        // Unescaped UTF-8 bytes in the request line arrive one char per byte.
        if (s.chars().allMatch(ch -> ch <= 0xFF)) {
            s = new String(s.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
        }
        try {
            return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
        } catch (IllegalArgumentException ex) {
            return s;
        }
    }

    private JsonObject cuerpoJson(HttpExchange http) throws IOException {
        String texto = new String(leer(http.getRequestBody()), StandardCharsets.UTF_8);
        try {
            JsonElement e = JsonParser.parseString(texto);
            if (e.isJsonObject()) return e.getAsJsonObject();
        } catch (RuntimeException ex) {
            // answered below
        }
        throw new ErrorDeSolicitud(400, "El cuerpo debe ser un objeto JSON");
    }

    private static byte[] leer(InputStream entrada) throws IOException {
        ByteArrayOutputStream salida = new ByteArrayOutputStream();
        byte[] bloque = new byte[8192];
        int leidos;
        while ((leidos = entrada.read(bloque)) != -1) salida.write(bloque, 0, leidos);
        return salida.toByteArray();
    }

    // ---------------------------------------------------------------- answers

    private void json(HttpExchange http, int estado, JsonObject cuerpo) throws IOException {
        responder(http, estado, JSON, gson.toJson(cuerpo).getBytes(StandardCharsets.UTF_8));
    }

    /** {"Message":…,"ModelState":{"item":[…]}}; a 400 says "La solicitud no es válida." */
    private void error(HttpExchange http, ErrorDeSolicitud ex) throws IOException {
        JsonObject cuerpo = new JsonObject();
        cuerpo.addProperty("Message", ex.estado == 400 ? "La solicitud no es válida." : ex.getMessage());
        JsonArray items = new JsonArray();
        for (String item : ex.items) items.add(item);
        JsonObject estadoModelo = new JsonObject();
        estadoModelo.add("item", items);
        cuerpo.add("ModelState", estadoModelo);
        json(http, ex.estado, cuerpo);
    }

    private static void responder(HttpExchange http, int estado, String tipo, byte[] cuerpo) throws IOException {
        http.getResponseHeaders().set("Content-Type", tipo);
        http.sendResponseHeaders(estado, cuerpo.length == 0 ? -1 : cuerpo.length);
        if (cuerpo.length > 0) {
            try (OutputStream salida = http.getResponseBody()) {
                salida.write(cuerpo);
            }
        }
    }
}
