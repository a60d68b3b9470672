/*
 * Opens the report screen from the main menu's print item and runs five report requests through
 * it, checking each downloaded PDF by its document title. For each request the type, year and
 * month spinners are set and the one action-bar button is found and clicked. The test then waits
 * until a chooser is started. The chooser must wrap a PDF view intent for Reporte.pdf in the
 * external cache directory, which PDFBox opens to read the title.
 */
package com.pelmevio.facturagorila.activity.form;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.ActionMenuView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import com.pelmevio.facturagorila.PruebaApp;
import com.pelmevio.facturagorila.R;
import com.pelmevio.facturagorila.activity.MainActivity;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.junit.Test;

import java.io.File;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ReportFormActivityTest extends PruebaApp {

    /** The four reports, then another month, one after another within the cache minute. */
    @Test
    public void descargaCadaReporteDelMesElegido() throws Exception {
        MainActivity main = entrar();
        // The report screen is started from the intent the menu action recorded, not launched
        // directly.
        shadowOf(main).getOptionsMenu().performIdentifierAction(R.id.printMenuItem, 0);
        final ReportFormActivity reporte = iniciar(ReportFormActivity.class,
                shadowOf(main).getNextStartedActivity());

        // Report type position and month position (March = 2), then the title the service gives.
        int[][] elegidos = {{0, 2}, {1, 2}, {2, 2}, {3, 2}, {0, 3}};
        // Titles line up with elegidos by index. The last entry differs from the first only by
        // month, so both the type and the month must reach the service.
        String[] titulos = {"Reporte de comprobantes de marzo de 2014", "Resumen de comprobantes de marzo de 2014",
                "Reporte de pagos de marzo de 2014", "Reporte de gastos de marzo de 2014",
                "Reporte de comprobantes de abril de 2014"};
        for (int i = 0; i < titulos.length; i++) {
            ((Spinner) reporte.findViewById(R.id.typeSpinner)).setSelection(elegidos[i][0]);
            ((Spinner) reporte.findViewById(R.id.yearSpinner)).setSelection(2014 - 2011);
            ((Spinner) reporte.findViewById(R.id.monthSpinner)).setSelection(elegidos[i][1]);
            // The button has no id, so it is found by walking the window's views.
            botonVerReporte(reporte.getWindow().getDecorView()).performClick();
            esperar(new Callable<Boolean>() {
                public Boolean call() {
                    return shadowOf(reporte).peekNextStartedActivity() != null;
                }
            });

            // Taking the started intent removes it, so the next iteration's wait sees only the
            // next report's chooser.
            Intent selector = shadowOf(reporte).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, selector.getAction());
            Intent visor = selector.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_VIEW, visor.getAction());
            assertEquals("application/pdf", visor.getType());
            // Every report goes to the same file name, so each iteration overwrites it. Only the
            // title shows which report was downloaded.
            assertEquals(Uri.fromFile(new File(reporte.getExternalCacheDir(), "Reporte.pdf")), visor.getData());
            PDDocument pdf = Loader.loadPDF(new File(visor.getData().getPath()));
            try {
                assertEquals(titulos[i], pdf.getDocumentInformation().getTitle());
            } finally {
                // Closed in finally, so a failed title check does not leave the document open.
                pdf.close();
            }
        }
    }

    /** The menu's one item, "Ver reporte", shown as an action in the action bar. */
    private static View botonVerReporte(View vista) {
        // Returns the first child of the first ActionMenuView met in a depth-first walk in child
        // order.
        if (vista instanceof ActionMenuView) {
            return ((ActionMenuView) vista).getChildAt(0);
        }
        if (vista instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) {
                View boton = botonVerReporte(((ViewGroup) vista).getChildAt(i));
                if (boton != null) return boton;
            }
        }
        // Null when the tree holds no ActionMenuView. The caller's click would then throw.
        return null;
    }
}
