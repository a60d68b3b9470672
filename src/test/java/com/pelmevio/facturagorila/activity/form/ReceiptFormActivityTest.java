/*
 * Drives the receipt form through its three states: a new receipt opened from a type's tab, a
 * draft saved and reopened, and an issued receipt that is read-only. Tests build clients and
 * concepts with base-class helpers, fill the form through its views, and save or issue it from the
 * menu. They then check the receipt's row in the reloaded tab, the panel counters, files written
 * to the local Dropbox folder, or the intents the form starts. Downloads of the PDF and XML end
 * with a chooser that visor unwraps. One test changes the stored login so that downloads fail.
 */
package com.pelmevio.facturagorila.activity.form;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.Spinner;

import com.dropbox.sync.android.DbxFileSystem;
import com.pelmevio.facturagorila.PruebaComprobantes;
import com.pelmevio.facturagorila.R;
import com.pelmevio.facturagorila.activity.MainActivity;
import com.pelmevio.facturagorila.data.Cliente;
import com.pelmevio.facturagorila.fragment.display.ReceiptType;
import com.pelmevio.facturagorila.network.DropboxClient;
import com.pelmevio.facturagorila.network.FGClient;
import com.pelmevio.facturagorila.network.UserConfiguration;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A receipt's form, new, draft and issued. */
public class ReceiptFormActivityTest extends PruebaComprobantes {

    @Test
    public void abreElFormularioDelTipoDesdeSuPestana() {
        // Tab position 0 is the panel (see emiteYElPanelYLosCreditosLoSiguen), so with these two
        // types Arrendamiento sits at position 2.
        MainActivity main = entrarCon(ReceiptType.Factura, ReceiptType.Arrendamiento);

        pulsar(pestana(main, 2).getActivity(), R.string.menu_agregar);

        ReceiptFormActivity form = abrir(main, ReceiptFormActivity.class);
        assertEquals("Arrendamiento", form.getTitle().toString());
        assertEquals(View.VISIBLE, form.findViewById(R.id.conceptoHintTextView).getVisibility());
        assertTrue(item(menu(form), form.getString(R.string.menu_emitir)) != null);
    }

    @Test
    public void eligeElClienteEntreLasSugerenciasDelServicio() {
        MainActivity main = entrarCon(ReceiptType.Factura);
        Cliente cliente = crearCliente(main, "Sugerido");
        ReceiptFormActivity form = nuevoComprobante(main, ReceiptType.Factura);

        // Only part of the business name is typed, so the match must come from the suggestions and
        // not from an exact entry.
        elegirCliente(form, cliente.getRazonSocial().substring(4));

        assertEquals(cliente.getRazonSocial(), ((AutoCompleteTextView) form.findViewById(R.id.clienteAutoCompleteTextView)).getHint());
        assertEquals(cliente.getEmail(), texto(form, R.id.enviarEditText));
        Spinner direcciones = (Spinner) form.findViewById(R.id.direccionSpinner);
        assertEquals(View.VISIBLE, direcciones.getVisibility());
        // The address list always starts with a "Sin definir" entry, and the client's own address
        // follows it at position 1.
        assertEquals("Sin definir", direcciones.getItemAtPosition(0).toString());
        assertTrue(direcciones.getItemAtPosition(1).toString().startsWith("Calle " + cliente.getRFC()));
    }

    @Test
    public void agregaEditaYQuitaLineasYLosTotalesLasSiguen() {
        MainActivity main = entrarCon(ReceiptType.Factura);
        String conIva = crearConcepto(main, "100", 0);
        String conRetencion = crearConcepto(main, "50", 0, 1);
        ReceiptFormActivity form = nuevoComprobante(main, ReceiptType.Factura);
        ListView lineas = (ListView) form.findViewById(R.id.conceptosListView);

        // A 2 × 100 line plus a 1 × 50 line gives the 250 subtotal. The second concept carries tax
        // indexes 0 and 1, which is what adds the ISR withholding.
        agregarConcepto(form, conIva, "2");
        agregarConcepto(form, conRetencion, "1");
        escribir(form, R.id.descuentoEditText, "10");
        // 10 % off 250: IVA 16 % of 180, IVA 16 % less ISR 10 % of 45.
        assertEquals("Subtotal: $250.00 | Descuento: $25.00 | Impuestos: $31.50 | Total: $256.50 MXN", totales(form));

        tocar(fila(lineas, conIva));
        ConceptoSubFormActivity linea = abrir(form, ConceptoSubFormActivity.class);
        esperar(() -> ((Spinner) linea.findViewById(R.id.conceptoSpinner)).getAdapter() != null);
        escribir(linea, R.id.cantidadEditText, "1");
        pulsar(linea, R.string.guardar);
        devolver(form, linea);
        assertEquals(2, filas(lineas).size());
        // With quantity 1: subtotal 150, 10 % off is 15, and tax is 16 % of 90 = 14.40 plus 16 %
        // of 45 = 7.20, less 10 % of 45 = 4.50, for 17.10. The total is 150 − 15 + 17.10 = 152.10.
        assertEquals("Subtotal: $150.00 | Descuento: $15.00 | Impuestos: $17.10 | Total: $152.10 MXN", totales(form));

        // The row's own delete button removes the line at once, with no confirmation, leaving 100
        // − 10 + 16 % of 90 = 104.40.
        tocar(fila(lineas, conRetencion).findViewById(R.id.borrarButton));
        assertEquals(1, filas(lineas).size());
        assertEquals("Subtotal: $100.00 | Descuento: $10.00 | Impuestos: $14.40 | Total: $104.40 MXN", totales(form));
    }

    /**
     * The totals frame's texts joined into one string, with the pieces separated by " | ".
     */
    private static String totales(ReceiptFormActivity form) {
        return textos(form.findViewById(R.id.totalFrameLayout));
    }

    @Test
    public void guardaElBorradorLoReabreEditableYLoEmite() {
        MainActivity main = entrarCon(ReceiptType.Factura);
        Cliente cliente = crearCliente(main, "Borrador");
        String clave = crearConcepto(main, "100", 0);
        // Yesterday is a date other than the default, so finding it again after reopening proves
        // the date was stored. The format matches the date spinner's entries.
        Calendar ayer = Calendar.getInstance();
        ayer.add(Calendar.DATE, -1);
        String fechaAyer = new SimpleDateFormat("dd/MM/yyyy").format(ayer.getTime());
        String direccion = cliente.getDirecciones().get(0).toString();

        ReceiptFormActivity form = nuevoComprobante(main, ReceiptType.Factura);
        elegirCliente(form, cliente.getRFC());
        elegir(form, R.id.direccionSpinner, direccion);
        elegir(form, R.id.sucursalSpinner, "Sucursal Monterrey");
        elegir(form, R.id.formaPagoSpinner, "Tarjeta de crédito");
        elegir(form, R.id.monedaSpinner, "USD");
        elegir(form, R.id.fechaSpinner, fechaAyer);
        escribir(form, R.id.descuentoEditText, "5");
        assertEquals("El comprobante se guardó.", guardar(main, form, R.string.menu_guardar_borrador));

        // Reopens the draft from the Facturas tab at position 1 through the client's row, so every
        // field below comes back from the stored draft.
        ReceiptFormActivity borrador = abrirComprobante(main, 1, cliente);
        assertEquals(direccion, elegido(borrador, R.id.direccionSpinner));
        assertEquals("Sucursal Monterrey", elegido(borrador, R.id.sucursalSpinner));
        assertEquals("Tarjeta de crédito", elegido(borrador, R.id.formaPagoSpinner));
        assertEquals("USD", elegido(borrador, R.id.monedaSpinner));
        assertEquals(17.5, Double.parseDouble(texto(borrador, R.id.tipoCambioEditText)), 0);
        assertEquals(fechaAyer, elegido(borrador, R.id.fechaSpinner));
        assertEquals("5", texto(borrador, R.id.descuentoEditText));

        // A draft saved without lines is given one concept before it can be issued. The row then
        // ends in USD with status Creada.
        agregarConcepto(borrador, clave, "1");
        assertEquals("El comprobante se guardó.", guardar(main, borrador, R.string.menu_emitir));
        // 5 % off 100, IVA 16 % of 95.
        assertTrue(textos(fila(recargar(main, 1), cliente.getRazonSocial())).endsWith(" | $110.20 USD | Creada"));
    }

    @Test
    public void guardaElBorradorConElTipoDeCambioVacio() {
        MainActivity main = entrarCon(ReceiptType.Factura);
        Cliente cliente = crearCliente(main, "SinTipo");
        ReceiptFormActivity form = nuevoComprobante(main, ReceiptType.Factura);
        elegirCliente(form, cliente.getRFC());
        // An empty exchange rate must not block saving a draft. The row ends in Borrador with no
        // amount shown.
        escribir(form, R.id.tipoCambioEditText, "");

        assertEquals("El comprobante se guardó.", guardar(main, form, R.string.menu_guardar_borrador));
        assertTrue(textos(fila(recargar(main, 1), cliente.getRazonSocial())).endsWith(" | Borrador"));
    }

    @Test
    public void emiteYElPanelYLosCreditosLoSiguen() {
        MainActivity main = entrarCon(ReceiptType.Factura);
        Cliente cliente = crearCliente(main, "Emitido");
        // The available credits and the invoiced amount are read before issuing, so only the
        // change is checked.
        int creditos = FGClient.getInstance().getUser().getFacturasDisponibles();
        View panel = pestana(main, 0).getView();
        double facturado = dinero(textos(panel.findViewById(R.id.facturadoTextView)));

        emitir(main, ReceiptType.Factura, cliente, R.string.menu_emitir);

        assertEquals(String.valueOf(creditos - 1), textos(panel.findViewById(R.id.facturasTextView)));
        // The invoiced figure rises by this receipt's 116 total. The doubles are compared within
        // 0.001.
        assertEquals(facturado + 116, dinero(textos(panel.findViewById(R.id.facturadoTextView))), 0.001);
    }

    /**
     * Keeps only digits and dots, so "$1,234.50 MXN" becomes 1234.50. A text with no digits makes
     * parseDouble throw.
     */
    private static double dinero(String texto) {
        return Double.parseDouble(texto.replaceAll("[^0-9.]", ""));
    }

    @Test
    public void emiteYEnviaAlCliente() {
        MainActivity main = entrarCon(ReceiptType.Factura);
        Cliente cliente = crearCliente(main, "Enviado");

        assertEquals("El comprobante se guardó y se envió.", emitir(main, ReceiptType.Factura, cliente, R.string.menu_emitir_enviar));

        // Issuing with send marks the row Enviada instead of Creada.
        assertTrue(textos(fila(recargar(main, 1), cliente.getRazonSocial())).endsWith(" | $116.00 MXN | Enviada"));
    }

    @Test
    public void copiaElNuevoADropboxSiSeMarca() {
        MainActivity main = entrarCon(ReceiptType.Factura, ReceiptType.Honorarios);
        // Links the Dropbox account first, so checking the form's Dropbox box has a place to copy
        // to.
        DropboxClient.getInstance().getAccountManager().startLink(main, DropboxClient.REQUEST_LINK_TO_DBX);
        Cliente cliente = crearCliente(main, "Dropbox");
        String clave = crearConcepto(main, "100", 0);
        ReceiptFormActivity form = nuevoComprobante(main, ReceiptType.Honorarios);
        elegirCliente(form, cliente.getRFC());
        agregarConcepto(form, clave, "1");
        tocar(form.findViewById(R.id.dropboxCheckBox));

        guardar(main, form, R.string.menu_emitir);

        esperar(() -> "Se copió a Dropbox.".equals(ShadowToast.getTextOfLatestToast()));
        // Takes the digits after "Folio " in the row text. The file name pads the folio to four
        // digits, so folio 7 gives "RFC A0007.pdf".
        String folio = textos(fila(recargar(main, 2), cliente.getRazonSocial())).replaceAll(".*Folio (\\d+).*", "$1");
        File pdf = new File(DbxFileSystem.rootFolder(app), String.format("Recibos de Honorarios/%s A%04d.pdf", cliente.getRFC(), Integer.parseInt(folio)));
        assertTrue(pdf.length() > 0);
        // The XML copy has the same path as the PDF, with only the extension changed.
        assertTrue(new File(pdf.getPath().replace(".pdf", ".xml")).length() > 0);
    }

    @Test
    public void abreElEmitidoSoloParaLectura() {
        MainActivity main = entrarCon(ReceiptType.Factura);

        ReceiptFormActivity form = emitidoAbierto(main);

        assertEquals("Creada", texto(form, R.id.estadoTextView));
        assertFalse(texto(form, R.id.cfdiTextView).isEmpty());
        // A read-only form hides the add-line button, disables the client field, and drops the
        // issue and Dropbox-save menu items.
        assertEquals(View.GONE, form.findViewById(R.id.agregarButton).getVisibility());
        assertFalse(form.findViewById(R.id.clienteAutoCompleteTextView).isEnabled());
        assertEquals("Subtotal: $100.00 | Descuento: $0.00 | Impuestos: $16.00 | Total: $116.00 MXN", totales(form));
        assertNull(item(menu(form), form.getString(R.string.menu_emitir)));
        assertNull(item(menu(form), form.getString(R.string.menu_guardar_dropbox)));
    }

    @Test
    public void muestraElPdfYElXmlDelServicio() throws Exception {
        MainActivity main = entrarCon(ReceiptType.Factura);
        ReceiptFormActivity form = emitidoAbierto(main);

        pulsar(form, R.string.ver_pdf);
        Intent pdf = visor(form);
        pulsar(form, R.string.ver_xml);
        Intent xml = visor(form);

        assertEquals(Intent.ACTION_VIEW + " application/pdf", pdf.getAction() + " " + pdf.getType());
        // A PDF file starts with "%PDF". The XML's Folio attribute must match the folio the form
        // shows.
        assertTrue(leer(pdf.getData()).startsWith("%PDF"));
        assertEquals(Intent.ACTION_VIEW + " text/xml", xml.getAction() + " " + xml.getType());
        assertTrue(leer(xml.getData()).contains("Folio=\"" + texto(form, R.id.folioTextView) + "\""));
    }

    @Test
    public void enviaElPdfYElXmlAlCorreoDelCliente() {
        MainActivity main = entrarCon(ReceiptType.Factura);
        ReceiptFormActivity form = emitidoAbierto(main);

        pulsar(form, R.string.enviar_email);

        Intent correo = visor(form);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, correo.getAction());
        assertEquals(texto(form, R.id.enviarEditText), correo.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        ArrayList<Uri> adjuntos = correo.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // Exactly two attachments are checked, in order: the PDF first and the XML second.
        assertEquals("[Comprobante.pdf, Comprobante.xml]", "[" + adjuntos.get(0).getLastPathSegment() + ", " + adjuntos.get(1).getLastPathSegment() + "]");
    }

    @Test
    public void unaDescargaFallidaAvisaQuitaLaEsperaYNoAbreElCorreo() {
        MainActivity main = entrarCon(ReceiptType.Factura);
        ReceiptFormActivity form = emitidoAbierto(main);
        String aviso = form.getString(R.string.no_pudo_descargar_pdf);

        // The service turns the stored login away, as after a password change on another device.
        UserConfiguration.getInstance().setLogin(USUARIO, "Cambiada1");
        // With a password the service refuses, the PDF download shows the notice, and the wait
        // indicator is hidden again.
        pulsar(form, R.string.ver_pdf);
        assertEquals(aviso, aceptarMensaje());
        assertFalse(esperaVisible(form));

        // The PDF download is made to succeed and its chooser is used up, so the last check sees
        // only what the failed XML download started.
        UserConfiguration.getInstance().setLogin(USUARIO, CONTRASENA);
        pulsar(form, R.string.ver_pdf);
        visor(form);
        UserConfiguration.getInstance().setLogin(USUARIO, "Cambiada1");
        pulsar(form, R.string.ver_xml);
        assertEquals(aviso, aceptarMensaje());
        assertFalse(esperaVisible(form));
        // A failed download must not start any activity, including the mail or viewer chooser.
        assertNull(shadowOf(form).getNextStartedActivity());
    }

    /** The intent in the chooser the form opens once its downloads are done. */
    private static Intent visor(ReceiptFormActivity form) {
        // Polls until something has been started, without removing it, because downloads finish
        // after the click returns.
        esperar(() -> shadowOf(form).peekNextStartedActivity() != null);
        // Takes and discards the for-result record. The next started intent must be the chooser,
        // whose EXTRA_INTENT is the viewer or mail intent.
        shadowOf(form).getNextStartedActivityForResult();
        Intent chooser = shadowOf(form).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private static String leer(Uri uri) throws Exception {
        // The intent points at a local file, so its path is read directly and decoded as UTF-8.
        return new String(Files.readAllBytes(new File(uri.getPath()).toPath()), "UTF-8");
    }

    @Test
    public void guardaElEmitidoEnDropbox() {
        MainActivity main = entrarCon(ReceiptType.Factura);
        DropboxClient.getInstance().getAccountManager().startLink(main, DropboxClient.REQUEST_LINK_TO_DBX);
        ReceiptFormActivity form = emitidoAbierto(main);

        pulsar(form, R.string.menu_guardar_dropbox);

        esperar(() -> "Se copió a Dropbox.".equals(ShadowToast.getTextOfLatestToast()));
        // The Facturas folder must hold exactly two entries after copying the issued receipt.
        assertEquals(2, new File(DbxFileSystem.rootFolder(app), "Facturas").list().length);
    }

    @Test
    public void cancelaConMotivoYNoSinEl() {
        MainActivity main = entrarCon(ReceiptType.Factura);
        ReceiptFormActivity form = emitidoAbierto(main);
        AutoCompleteTextView cliente = (AutoCompleteTextView) form.findViewById(R.id.clienteAutoCompleteTextView);
        CharSequence nombre = cliente.getHint();

        pulsar(form, R.string.cancelar_comprobante);
        CancelInvoiceFormActivity cancelar = abrir(form, CancelInvoiceFormActivity.class);
        // Saving without a reason is refused with a message, and the screen stays open for it.
        pulsar(cancelar, R.string.guardar);
        assertEquals("Escribe el motivo de la cancelación.", aceptarMensaje());
        escribir(cancelar, R.id.motivoEditText, "Se emitió con otro RFC");
        pulsar(cancelar, R.string.guardar);
        assertEquals("El comprobante se canceló correctamente.", aceptarMensaje());
        devolver(form, cancelar);

        // Waits for both the Cancelada status and the hidden wait indicator before reading the
        // reloaded fields.
        esperar(() -> "Cancelada".equals(texto(form, R.id.estadoTextView)) && !esperaVisible(form));
        assertEquals(nombre, cliente.getHint());
        // Two addresses means "Sin definir" plus the client's one, so the client data survived
        // reloading after cancellation.
        assertEquals(2, ((Spinner) form.findViewById(R.id.direccionSpinner)).getCount());
        pulsar(form, R.string.cancelar_comprobante);
        // A second cancel of an already cancelled receipt gives a message instead of opening the
        // cancel form.
        assertEquals("El comprobante ya está cancelado.", aceptarMensaje());
    }
}
