/*
 * Drives the dashboard end to end against the service. It creates a client, a receipt of 1000 with
 * a payment of 400 and an expense dated now, then reads the user's summary from the service. It
 * then logs in and checks the chart, the totals, the credits, the validity and the logo shown
 * against that summary. Totals are summed over every month in FacturacionReciente rather than
 * taken from the new records alone, so other data on the account does not break the checks. The
 * servicio helper comes from MainActivityCuentaTest, and entrar and esperar from the PruebaApp
 * base.
 */
package com.pelmevio.facturagorila.fragment;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.mikephil.charting.ChartData;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelmevio.facturagorila.PruebaApp;
import com.pelmevio.facturagorila.R;
import com.pelmevio.facturagorila.activity.MainActivity;
import com.pelmevio.facturagorila.network.FGClient;
import com.pelmevio.facturagorila.ui.CustomLineChart;

import org.junit.Test;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static com.pelmevio.facturagorila.activity.MainActivityCuentaTest.servicio;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

/** The dashboard: recent invoicing chart, MXN totals, credits, validity and logo. */
public class MainFragmentTest extends PruebaApp {

    @Test
    public void tableroMuestraLaFacturacionRecienteDelServicio() {
        // This month: a receipt of 1000 with 400 paid, and an expense of 250.50.
        String hoy = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date());
        // The RFC ends in up to nine digits of nanoTime, so each run creates a new client.
        int cliente = servicio("POST", "Clientes/", "{\"RFC\":\"TAB" + System.nanoTime() % 1000000000
                + "\",\"RazonSocial\":\"Tablero\"}").get("ClienteId").getAsInt();
        int id = servicio("POST", "Comprobantes/", "{\"ClienteId\":" + cliente
                + ",\"Conceptos\":[{\"Cantidad\":1}],\"TotalComprobante\":1000,\"Fecha\":\"" + hoy + "\"}")
                .get("ComprobanteId").getAsInt();
        servicio("POST", "PagosComprobante/", "{\"ComprobanteId\":" + id + ",\"Cantidad\":400,\"MetodoDePagoId\":1}");
        servicio("POST", "Gastos/", "{\"Folio\":\"tablero-" + System.nanoTime() + "\",\"Total\":250.50,\"FechaGasto\":\"" + hoy + "\"}");
        // The summary is read after the posts, so it comes from the same data the dashboard loads
        // next.
        JsonObject usuario = servicio("GET", "Usuario/", null);

        MainActivity main = entrar();
        // Waits until FGClient holds a logo, which the last assertion compares by identity with
        // the bitmap on screen.
        esperar(() -> FGClient.getInstance().getLogo() != null);

        JsonArray detalles = usuario.getAsJsonObject("FacturacionReciente").getAsJsonArray("Detalles");
        BigDecimal pagado = BigDecimal.ZERO, sinPagar = BigDecimal.ZERO, gasto = BigDecimal.ZERO;
        for (JsonElement d : detalles) {
            pagado = pagado.add(d.getAsJsonObject().get("Pagado").getAsBigDecimal());
            sinPagar = sinPagar.add(d.getAsJsonObject().get("SinPagar").getAsBigDecimal());
            gasto = gasto.add(d.getAsJsonObject().get("Gasto").getAsBigDecimal());
        }
        // The last entry of Detalles is the current month, as the chart's last x label, checked
        // below, confirms.
        JsonObject mes = detalles.get(detalles.size() - 1).getAsJsonObject();

        ChartData datos = ((CustomLineChart) main.findViewById(R.id.pieChart)).getData();
        // Four series, in this order: paid, unpaid, expense, and paid plus unpaid.
        assertEquals(4, datos.getDataSetCount());
        // There is one x value per month of the summary, labelled MM/yyyy.
        assertEquals(detalles.size(), datos.getXVals().size());
        assertEquals(new SimpleDateFormat("MM/yyyy", Locale.US).format(new Date()), datos.getXVals().get(detalles.size() - 1));
        float[] ultimo = new float[4];
        for (int serie = 0; serie < 4; serie++) {
            // Takes each series' y value at the last month's index.
            ultimo[serie] = datos.getDataSets().get(serie).getYVals().get(detalles.size() - 1).getVal();
        }
        // Chart values are floats, hence the 0.001 tolerance.
        assertEquals(mes.get("Pagado").getAsFloat(), ultimo[0], 0.001);
        assertEquals(mes.get("SinPagar").getAsFloat(), ultimo[1], 0.001);
        assertEquals(mes.get("Gasto").getAsFloat(), ultimo[2], 0.001);
        assertEquals(mes.get("Pagado").getAsFloat() + mes.get("SinPagar").getAsFloat(), ultimo[3], 0.001);

        DecimalFormat dinero = BaseFragment.generateMoneyFormatter();
        // Each label is its string resource filled with the formatted sum plus " MXN"; invoiced is
        // paid plus unpaid over all months.
        assertEquals(main.getString(R.string.facturado, dinero.format(pagado.add(sinPagar)) + " MXN"), texto(main, R.id.facturadoTextView));
        assertEquals(main.getString(R.string.ingresos, dinero.format(pagado) + " MXN"), texto(main, R.id.ingresoTextView));
        assertEquals(main.getString(R.string.por_pagar, dinero.format(sinPagar) + " MXN"), texto(main, R.id.porCobrarTextView));
        assertEquals(main.getString(R.string.gastado, dinero.format(gasto) + " MXN"), texto(main, R.id.gastadoTextView));
        assertEquals(usuario.get("FacturasDisponibles").getAsString(), texto(main, R.id.facturasTextView));
        // The expected validity is a fixed date, not a value read from the summary.
        assertEquals("31/12/2027", texto(main, R.id.vigenciaTextView));
        // assertSame checks that the ImageView shows the very bitmap FGClient holds.
        assertSame(FGClient.getInstance().getLogo(), ((BitmapDrawable) ((ImageView) main.findViewById(R.id.logoImageView)).getDrawable()).getBitmap());
    }

    /**
     * Returns the visible text of the TextView with this id.
     */
    private static String texto(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }
}
