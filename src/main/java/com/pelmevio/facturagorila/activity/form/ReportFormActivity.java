/*
 * Lets the user pick a report type, year and month, downloads that report as a PDF and opens it in
 * an outside viewer. A menu tap calls downloadPdf, which turns the three spinner positions into a
 * service URL and runs a binary request through the SpiceManager. The SpiceManager runs only
 * between onStart and onStop. On success the stream is written to one shared file in the external
 * cache and a chooser is opened for it. On failure that file is deleted and an error is shown.
 */
package com.pelmevio.facturagorila.activity.form;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.pelmevio.facturagorila.R;
import com.pelmevio.facturagorila.activity.BaseActivity;
import com.pelmevio.facturagorila.network.FGClient;
import com.pelmevio.facturagorila.network.FGSpringAndroidSpiceService;
import com.pelmevio.facturagorila.network.SpecialBinaryRequest;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ReportFormActivity extends BaseActivity {

    /**
     * First year offered in the year spinner; downloadPdf adds it to the selected position to get
     * the year back, so position 0 is 2011.
     */
    private static int BASE_YEAR = 2011;

    private Spinner typeSpinner;
    private Spinner yearSpinner;
    private Spinner monthSpinner;

    protected SpiceManager spiceManager = new SpiceManager(FGSpringAndroidSpiceService.class);
    protected static final String JSON_CACHE_KEY = "report_form_cache_key";

    @Override
    public void onStart() {
        super.onStart();
        // Binds the request service to this activity's visible lifetime; downloadPdf needs it
        // started, and onStop lets it stop before the activity itself stops.
        spiceManager.start(this);
    }

    @Override
    public void onStop() {
        spiceManager.shouldStop();
        super.onStop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_form_report);
        setTitle(R.string.reportes);

        typeSpinner = (Spinner) findViewById(R.id.typeSpinner);
        yearSpinner = (Spinner) findViewById(R.id.yearSpinner);
        monthSpinner = (Spinner)findViewById(R.id.monthSpinner);

        List<CharSequence> years = new ArrayList<CharSequence>();
        Calendar c = Calendar.getInstance();
        int maxYear = c.get(Calendar.YEAR);
        // Builds one entry per year from BASE_YEAR up to and including the current year, so the
        // list always has at least one item while the clock is at or past BASE_YEAR.
        for (int y = BASE_YEAR; y <= maxYear; y++ ) {
            years.add(String.valueOf(y));
        }
        ArrayAdapter<CharSequence> yearsAdapter = new ArrayAdapter<CharSequence>(this, R.layout.spinner_item_year, R.id.labelSpinnerTextView, years);
        yearsAdapter.setDropDownViewResource(R.layout.custom_spinner_dropdown_item);
        yearSpinner.setAdapter(yearsAdapter);

        String[] monthsArray = getResources().getStringArray(R.array.mes_array);
        ArrayAdapter<CharSequence> monAdapter = new ArrayAdapter<CharSequence>(this, R.layout.spinner_item_month, R.id.labelSpinnerTextView, monthsArray);
        monAdapter.setDropDownViewResource(R.layout.custom_spinner_dropdown_item);
        monthSpinner.setAdapter(monAdapter);

        String[] reportTypeArray = getResources().getStringArray(R.array.report_type_array);
        ArrayAdapter<CharSequence> typeAdapter = new ArrayAdapter<CharSequence>(this, R.layout.spinner_item_report_types, R.id.labelSpinnerTextView, reportTypeArray);
        typeAdapter.setDropDownViewResource(R.layout.custom_spinner_dropdown_item);
        typeSpinner.setAdapter(typeAdapter);

        // Select the current year and month only the first time the activity is created.
        if (savedInstanceState == null) {
            // The last entry is the current year, because the list was built in ascending order.
            yearSpinner.setSelection(years.size() - 1);
            // Calendar.MONTH is zero-based (January is 0), so it is used as the position directly;
            // downloadPdf adds one back when building the URL.
            monthSpinner.setSelection(c.get(Calendar.MONTH));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.report, menu);
        return true;
    }

    public void onSaveClick ( MenuItem item ) {
        // Ignores the tap while getIsLoading reports true, so repeated taps do not queue extra
        // downloads.
        if ( !getIsLoading() ) {
            hideKeyboard();
            downloadPdf();
        }
    }

    private void deletePdfIfExist() {
        File pdf = getPdfFile();
        // Called on a failed download, so an earlier report left in the shared file is not treated
        // as the current one.
        if ( pdf.exists() ) {
            pdf.delete();
        }
    }

    private String getPdfCacheKey() {
        return JSON_CACHE_KEY + ".pdf";
    }

    private File getPdfFile() {
        return new File(getExternalCacheDir(), "Reporte.pdf");
    }

    protected void downloadPdf() {

        showLoading();


        // Spinner positions map back to values: year position 3 gives 2014, and month position 2
        // gives month 3.
        int year = yearSpinner.getSelectedItemPosition() + BASE_YEAR;
        int month = monthSpinner.getSelectedItemPosition() + 1;
        int reportType = typeSpinner.getSelectedItemPosition();
        String reportName;

        // Type position 0, and any position other than 1 to 3, falls through to reportefacturas.
        switch (reportType) {
            case 1:
                reportName = "resumenfacturas";
                break;
            case 2:
                reportName = "reportepagos";
                break;
            case 3:
                reportName = "reportegastos";
                break;
            default:
                reportName = "reportefacturas";
        }

        // For example, type position 2, year 2014 and month 3 give the service URL followed by
        // reportepagos?ano=2014&mes=3.
        String pdfUrl = String.format("%s%s?ano=%d&mes=%d", FGClient.kServiceURL, reportName, year, month);

        SpecialBinaryRequest request = new SpecialBinaryRequest(pdfUrl);
        // Each report, year and month is cached under its own key for one minute.
        spiceManager.execute(request, JSON_CACHE_KEY + "." + reportName + "." + year + "." + month, DurationInMillis.ONE_MINUTE, new RequestListener<InputStream>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                deletePdfIfExist();
                hideLoading();
                showMessage(R.string.error, R.string.no_pudo_descargar_pdf, 0, false);
            }

            @Override
            public void onRequestSuccess(InputStream inputStream) {
                // If saveFile fails, it deletes the file. showPdf then only clears the loading
                // state and opens nothing.
                saveFile(inputStream, getPdfFile());
                showPdf();
            }
        });
    }

    private void showPdf() {
        File pdfFile = getPdfFile();
        // Loading is cleared before the existence check, so the spinner also stops when no file
        // was written.
        hideLoading();

        if ( pdfFile.exists() ) {
            Uri path = Uri.fromFile(pdfFile);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(path, "application/pdf");

            // The chooser fails with ActivityNotFoundException when no installed app can view
            // PDFs; that case shows a message instead of crashing.
            try {
                startActivity(Intent.createChooser(intent, getString(R.string.ver_reporte)));
            } catch (ActivityNotFoundException e) {
                showMessage(R.string.error, R.string.no_visor_pdf_instalado, 0, false);
            }
        }
    }


    /**
     * Copies the stream into the file in 1024-byte chunks. Errors are printed or swallowed, and a
     * copy that fails partway is deleted, so the file is whole or absent. The input stream is not
     * closed here.
     */
    public void saveFile(InputStream in, File file)  {
        // Starts at -1, the end-of-stream value that read returns and that the loop tests for.
        int read = -1;

        try {
            int chunkSize = 1024;
            OutputStream output = new FileOutputStream(file);
            try {
                try {
                    byte[] buffer = new byte[chunkSize];
                    while ((read = in.read(buffer)) != -1) {
                        output.write(buffer, 0, read);
                    }
                    output.flush();
                } finally {
                    // Closing in finally releases the file handle even when a read or write
                    // throws, before the catch below deletes the partial file.
                    output.close();
                }
            }catch (Exception e){
                e.printStackTrace();
                file.delete();
            }
        }catch (Exception e){ }
    }

}
