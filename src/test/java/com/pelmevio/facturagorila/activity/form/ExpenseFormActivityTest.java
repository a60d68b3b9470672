/*
 * Covers ExpenseFormActivity: a manual expense with tax lines, a seeded expense marked paid
 * through a date picker, and a stamped CFDI loaded from a file, from the clipboard and from
 * another app's view intent. The file and clipboard tests feed a valid stamped CFDI first and then
 * bad inputs. After each input they compare the whole form, flattened by formulario, with
 * DEL_CFDI, so a rejected input must show its message and leave the fields from the first load
 * unchanged. Test CFDIs come from the cfdi_timbrado.xml resource and are written to temp files in
 * the app cache when a Uri is needed.
 */
package com.pelmevio.facturagorila.activity.form;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmevio.facturagorila.PruebaCatalogos;
import com.pelmevio.facturagorila.R;
import com.pelmevio.facturagorila.activity.MainActivity;
import com.pelmevio.facturagorila.fragment.display.ExpenseFragment;
import com.pelmevio.facturagorila.network.FGClient;
import com.pelmevio.facturagorila.network.UserConfiguration;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Scanner;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ExpenseFormActivityTest extends PruebaCatalogos {

    /**
     * The UUID attribute of the test CFDI's stamp; sinTimbre removes it by exact text match.
     */
    private static final String UUID = "6F1C3A2E-9B4D-4E1A-8C77-2D5B9E0F4A11";
    /** What the form shows once cfdi_timbrado.xml is loaded. */
    private static final String DEL_CFDI = "Papelería del Bajío S.A. de C.V. | PBA970814QW2 | 4521 | " + UUID
            + " | 17/04/2017 | 953.33 | ISR Retención $100.00 | IVA Retención $106.67 | IVA Traslado $160.00";

    private static String cfdi() {
        // The "\A" delimiter makes next() return the whole stream as one token, giving the full
        // XML text.
        return new Scanner(ExpenseFormActivityTest.class.getResourceAsStream("/com/pelmevio/facturagorila/data/cfdi_timbrado.xml"),
                "UTF-8").useDelimiter("\\A").next();
    }

    /** Another CFDI (folio 99) whose stamp has no UUID. */
    private static String sinTimbre() {
        // The folio changes too, so a wrongly accepted file would show 99 instead of 4521 and fail
        // the DEL_CFDI comparison.
        return cfdi().replace("4521", "99").replace(" UUID=\"" + UUID + "\"", "");
    }

    private Uri archivo(String contenido) throws Exception {
        // Each call creates a new temp file in the app cache, so the three files in one test never
        // overwrite each other.
        File archivo = File.createTempFile("gasto", ".xml", app.getCacheDir());
        Files.write(archivo.toPath(), contenido.getBytes(StandardCharsets.UTF_8));
        return Uri.fromFile(archivo);
    }

    private static ListAdapter impuestos(ExpenseFormActivity form) {
        return ((ListView) form.findViewById(R.id.impuestosListView)).getAdapter();
    }

    /** Supplier, RFC, folio, UUID, date, total and tax lines as the form shows them. */
    private static String formulario(ExpenseFormActivity form) {
        // Fields are joined with " | " in DEL_CFDI's order: the date comes from a TextView, and
        // each tax row adds its name and then its amount.
        String s = campo(form, R.id.vendedorEditText) + " | " + campo(form, R.id.rfcVendedorEditText) + " | "
                + campo(form, R.id.folioEditText) + " | " + campo(form, R.id.uuidEditText) + " | "
                + ((TextView) form.findViewById(R.id.fechaTextView)).getText() + " | " + campo(form, R.id.totalEditText);
        for (int i = 0; i < impuestos(form).getCount(); i++) {
            View fila = fila(impuestos(form), i);
            s += " | " + texto(fila, R.id.nombreTextView) + " " + texto(fila, R.id.cantidadTextView);
        }
        return s;
    }

    private ExpenseFormActivity nuevoGasto(MainActivity main) {
        pestana(main, ExpenseFragment.class);
        pulsarMenu(main, R.id.addMenuItem);
        return abrir(main, ExpenseFormActivity.class, 20);
    }

    /** Adds a tax line (fila null) or edits the row, through ExpenseTaxSubFormActivity. */
    private void impuesto(ExpenseFormActivity form, View fila, String nombre, String cantidad) {
        // With fila null the add action is tapped; otherwise the existing row is opened for
        // editing.
        if (fila == null) pulsar(form, R.string.accion_agregar_impuesto); else fila.performClick();
        ExpenseTaxSubFormActivity sub = abrir(form, ExpenseTaxSubFormActivity.class, 10);
        escribir(sub, R.id.nombreEditText, nombre);
        escribir(sub, R.id.cantidadEditText, cantidad);
        guardar(sub);
        devolver(sub, form);
    }

    private View buscarFolio(MainActivity main, String folio) {
        ExpenseFragment gastos = pestana(main, ExpenseFragment.class);
        buscar(main, gastos, folio);
        assertEquals(1, filas(gastos).getCount());
        return fila(filas(gastos), 0);
    }

    @Test
    public void altaAManoConImpuestosQueSeListaSinPagar() {
        String folio = "MAN" + System.nanoTime();
        MainActivity main = entrarSinPreguntar();
        ExpenseFormActivity form = nuevoGasto(main);
        escribir(form, R.id.vendedorEditText, "Gasolinera Norte");
        escribir(form, R.id.folioEditText, folio);
        escribir(form, R.id.totalEditText, "116");
        // An emptied exchange rate saves as zero instead of stopping the save.
        escribir(form, R.id.tipoCambioEditText, "");
        impuesto(form, null, "IVA", "16");
        impuesto(form, null, "ISR", "10");
        // Row 0 is the IVA line, edited from 16 to 16.5; row 1, ISR, is then deleted, leaving one
        // line shown as "$16.50".
        impuesto(form, fila(impuestos(form), 0), "IVA", "16.5");
        fila(impuestos(form), 1).findViewById(R.id.borrarButton).performClick();
        guardarYCerrar(form, main);

        View fila = buscarFolio(main, folio);
        assertEquals("Gasolinera Norte", texto(fila, R.id.nameTextView));
        assertEquals("Sin pagar", texto(fila, R.id.paidDateTextView));
        // The total of 116 lists as "$116.00 MXN", and with no payment date the row reads "Sin
        // pagar".
        assertEquals("$116.00 MXN", texto(fila, R.id.amountTextView));
        fila.performClick();
        ExpenseFormActivity guardado = abrir(main, ExpenseFormActivity.class, 20);
        assertEquals(1, impuestos(guardado).getCount());
        assertEquals("IVA", texto(fila(impuestos(guardado), 0), R.id.nombreTextView));
        assertEquals("$16.50", texto(fila(impuestos(guardado), 0), R.id.cantidadTextView));
    }

    @Test
    public void edicionQueLoMarcaPagadoConFecha() throws Exception {
        String folio = "PAG" + System.nanoTime();
        // Seeded without a payment date, so the form opens showing "Sin definir".
        sembrar("Gastos", "{\"FolioFactura\":\"" + folio + "\",\"NombreProveedor\":\"Ferreteria\",\"Total\":500,"
                + "\"Moneda\":\"MXN\",\"TipoDeCambio\":1,\"FechaGasto\":\"2024-03-01T10:00:00\"}");
        MainActivity main = entrarSinPreguntar();
        buscarFolio(main, folio).performClick();
        ExpenseFormActivity form = abrir(main, ExpenseFormActivity.class, 20);
        TextView fechaPago = (TextView) form.findViewById(R.id.fechaPagoTextView);
        assertEquals("Sin definir", fechaPago.getText().toString());
        fechaPago.performClick();
        // idle is called before getLatestDialog so the date picker opened by the click is the
        // dialog that is read.
        idle();
        DatePickerDialog fecha = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month 2 is March and the field shows 15/03/2024.
        fecha.updateDate(2024, 2, 15);
        fecha.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("15/03/2024", fechaPago.getText().toString());
        guardarYCerrar(form, main);

        TextView pagado = (TextView) buscarFolio(main, folio).findViewById(R.id.paidDateTextView);
        assertEquals("Pagado el 15/03/2024", pagado.getText().toString());
        // A paid row draws its date text in the green color resource.
        assertEquals(main.getResources().getColor(R.color.green), pagado.getCurrentTextColor());
    }

    @Test
    public void importaUnCfdiDeArchivoYDejaElFormularioSiNoEsUnCfdiTimbrado() throws Exception {
        ExpenseFormActivity form = nuevoGasto(entrarSinPreguntar());
        // Order matters: the valid CFDI fills the form first, and the invalid and unstamped files
        // must each leave those fields as they are.
        Uri[] archivos = {archivo(cfdi()), archivo("no es XML"), archivo(sinTimbre())};
        // null for the first file means no message is checked for the successful load.
        String[] mensajes = {null, form.getString(R.string.XMLInvalid), form.getString(R.string.XMLNoSigned)};
        for (int i = 0; i < archivos.length; i++) {
            pulsar(form, R.string.cargar_cfdi);
            ShadowActivity.IntentForResult selector = shadowOf(form).getNextStartedActivityForResult();
            assertEquals(Intent.ACTION_GET_CONTENT, selector.intent.getAction());
            assertEquals(3902, selector.requestCode);
            Dialog antes = ShadowDialog.getLatestDialog();
            // The chosen file comes back as the data Uri of an OK result, the way a picker returns
            // it.
            shadowOf(form).receiveResult(selector.intent, Activity.RESULT_OK, new Intent().setData(archivos[i]));
            if (mensajes[i] != null) assertEquals(mensajes[i], mensaje(antes));
            assertEquals(DEL_CFDI, formulario(form));
        }
    }

    @Test
    public void pegaUnCfdiYDejaElFormularioSiNoEsUnCfdiTimbrado() {
        ExpenseFormActivity form = nuevoGasto(entrarSinPreguntar());
        // The fourth clip holds a Uri instead of text and must be answered with pegar_NotAnXML.
        ClipData[] pegados = {ClipData.newPlainText("cfdi", cfdi()), ClipData.newPlainText("cfdi", "no es XML"),
                ClipData.newPlainText("cfdi", sinTimbre()), ClipData.newRawUri("cfdi", Uri.parse("content://x/1"))};
        int[] mensajes = {R.string.pegar_XMLValid, R.string.pegar_XMLInvalid, R.string.pegar_XMLNoSigned, R.string.pegar_NotAnXML};
        for (int i = 0; i < pegados.length; i++) {
            ((ClipboardManager) form.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(pegados[i]);
            // antes is taken right before each paste, so mensaje is given the dialog that was
            // latest before that paste's message.
            Dialog antes = ShadowDialog.getLatestDialog();
            pulsar(form, R.string.accion_pegar_cfdi);
            assertEquals(form.getString(mensajes[i]), mensaje(antes));
            assertEquals(DEL_CFDI, formulario(form));
        }
    }

    @Test
    public void abreTrasEntrarElCfdiQueOtraAppLeEnvia() throws Exception {
        // Both settings are made before MainActivity starts with the view intent, so they are in
        // place at launch.
        UserConfiguration.getInstance().updateAlreadyAskedReceiptTypes();
        UserConfiguration.getInstance().setLogin(USUARIO, CONTRASENA);
        // The CFDI arrives as an ACTION_VIEW intent with a file Uri and the type text/xml.
        MainActivity main = iniciar(MainActivity.class, new Intent(Intent.ACTION_VIEW).setDataAndType(archivo(cfdi()), "text/xml"));
        // Waits until FGClient holds a user, so the login has finished before the expense form is
        // looked for.
        esperar(new Callable<Boolean>() {
            public Boolean call() {
                return FGClient.getInstance().getUser() != null;
            }
        });

        // MainActivity must have opened the expense form by itself, already filled from the CFDI
        // it received.
        assertEquals(DEL_CFDI, formulario(abrir(main, ExpenseFormActivity.class, 20)));
    }
}
