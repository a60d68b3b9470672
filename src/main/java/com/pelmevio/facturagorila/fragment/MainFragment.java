/*
 * Dashboard screen that charts the user's recent billing per period and shows totals, the account
 * logo, the invoices left and the expiry date, with an options menu that opens the app's forms.
 * reloadData reads the current user from the FGClient singleton, sums each Detalle into running
 * totals, builds four chart series and fills the text views. It runs from onCreateView when a user
 * is already loaded, from reloadIfNeeded, and from local broadcasts on LIST_INTENT_KEY aimed at
 * item 0. The SpiceManager runs between onStart and onStop and fetches the logo only when FGClient
 * holds none.
 */
package com.pelmevio.facturagorila.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmevio.facturagorila.R;
import com.pelmevio.facturagorila.activity.MainActivity;
import com.pelmevio.facturagorila.activity.StoreActivity;
import com.pelmevio.facturagorila.activity.form.ClientFormActivity;
import com.pelmevio.facturagorila.activity.form.ConceptFormActivity;
import com.pelmevio.facturagorila.activity.form.ExpenseFormActivity;
import com.pelmevio.facturagorila.activity.form.FormBaseActivity;
import com.pelmevio.facturagorila.activity.form.InvoiceFormActivity;
import com.pelmevio.facturagorila.activity.form.ReceiptFormActivity;
import com.pelmevio.facturagorila.activity.form.ReportFormActivity;
import com.pelmevio.facturagorila.activity.form.SettingsFormActivity;
import com.pelmevio.facturagorila.data.Detalle;
import com.pelmevio.facturagorila.data.FacturacionReciente;
import com.pelmevio.facturagorila.data.Periodo;
import com.pelmevio.facturagorila.data.Usuario;
import com.pelmevio.facturagorila.fragment.display.DisplayBaseFragment;
import com.pelmevio.facturagorila.fragment.display.IDisplayBaseFragment;
import com.pelmevio.facturagorila.fragment.display.ReceiptType;
import com.pelmevio.facturagorila.network.FGClient;
import com.pelmevio.facturagorila.network.FGSpringAndroidSpiceService;
import com.pelmevio.facturagorila.network.UserConfiguration;
import com.pelmevio.facturagorila.ui.CustomLineChart;
import com.github.mikephil.charting.ChartData;
import com.github.mikephil.charting.ColorTemplate;
import com.github.mikephil.charting.DataSet;
import com.github.mikephil.charting.Entry;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.simple.SmallBinaryRequest;

import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class MainFragment extends BaseFragment implements IDisplayBaseFragment {

    /**
     * Only a prefix. The logo address is appended to it, so each address has its own cache entry.
     */
    private static final String LOGO_CACHE_KEY = "LOGO_CACHE_KEY";
    private CustomLineChart lineChart;
    /**
     * Executes the logo request through FGSpringAndroidSpiceService. It is started in onStart and
     * told to stop in onStop, so requests are tied to the fragment's started lifetime.
     */
    protected SpiceManager spiceManager = new SpiceManager(FGSpringAndroidSpiceService.class);

    private TextView facturadoTextView;
    private TextView ingresoTextView;
    private TextView vigenciaTextView;
    private TextView porCobrarTextView;
    private TextView gastadoTextView;
    private TextView facturasTextView;
    private ImageView logoImageView;

    @Override
    public void onStart() {
        super.onStart();
        this.spiceManager.start(getActivity());

        // The keyboard is hidden every time the fragment starts. This does nothing while the
        // fragment is detached.
        hideKeyboard();

    }

    @Override
    public void onStop() {
        // The manager is asked to stop before the superclass onStop runs, as a mirror of the start
        // order in onStart.
        this.spiceManager.shouldStop();
        super.onStop();
    }

    /**
     * Expects FGClient to hold a user whose recent billing has a detail list. It also needs the
     * chart and text views that onCreateView assigns.
     */
    public void reloadData() {

        AppCompatActivity act = (AppCompatActivity) getActivity();

        // All work is skipped while the fragment is detached, since getString and the view updates
        // below need an attached fragment.
        if (act != null) {

            Usuario user = FGClient.getInstance().getUser();
            FacturacionReciente fr = user.getFacturacionReciente();
            List<Detalle> detalles = fr.getDetalles();
            // The totals start at zero. With an empty detail list they stay zero, and the chart
            // gets empty series with no labels.
            BigDecimal pagado = BigDecimal.ZERO;
            BigDecimal sinPagar = BigDecimal.ZERO;
            BigDecimal gastado = BigDecimal.ZERO;

            ArrayList<String> strList = new ArrayList<String>();

            // Each series is sized to the number of periods and receives exactly one entry per
            // period.
            ArrayList<Entry> pagadoLineData = new ArrayList<Entry>(detalles.size());
            ArrayList<Entry> porpagarLineData = new ArrayList<Entry>(detalles.size());
            ArrayList<Entry> gastoLineData = new ArrayList<Entry>(detalles.size());
            ArrayList<Entry> facturadoLineData = new ArrayList<Entry>(detalles.size());

            // i is the x index shared by all four series and by strList, so entry i in each series
            // lines up with label i.
            int i = 0;
            for (Detalle detalle : detalles) {
                pagado = pagado.add(detalle.getPagado());
                sinPagar = sinPagar.add(detalle.getSinPagar());
                gastado = gastado.add(detalle.getGasto());
                Periodo periodo = detalle.getPeriodo();
                // The month is zero-padded to two digits and followed by the full year. For
                // example, month 3 gives a label starting "03/".
                String range = String.format("%02d/%d", periodo.getMes(), periodo.getAño());
                strList.add(range);

                // The chart takes float values, so the amounts are converted here. The text totals
                // below keep the exact BigDecimal sums.
                pagadoLineData.add(new Entry(detalle.getPagado().floatValue(), i));
                porpagarLineData.add(new Entry(detalle.getSinPagar().floatValue(), i));
                gastoLineData.add(new Entry(detalle.getGasto().floatValue(), i));

                // The amount billed in a period is paid plus unpaid. For example, 1000 paid and
                // 500 unpaid gives a point at 1500.
                BigDecimal facturado = detalle.getPagado().add(detalle.getSinPagar());
                facturadoLineData.add(new Entry(facturado.floatValue(), i));

                i++;
            }

            // Total billed over all periods. For example, 3000 paid and 1200 unpaid gives 4200,
            // shown as "$4,200.00 MXN".
            BigDecimal total = pagado.add(sinPagar);

            ArrayList<DataSet> datasets = new ArrayList<DataSet>();

            // The indices 0 to 3 match the order of the four colors given to the ColorTemplate in
            // onCreateView: paid, unpaid, expense, billed.
            datasets.add(new DataSet(pagadoLineData, 0));
            datasets.add(new DataSet(porpagarLineData, 1));
            datasets.add(new DataSet(gastoLineData, 2));
            datasets.add(new DataSet(facturadoLineData, 3));
            // strList supplies one x-axis label per period.
            ChartData chartData = new ChartData(strList, datasets);

            this.lineChart.setData(chartData);
            // Forces the chart to redraw with the new data.
            this.lineChart.invalidate();


            // The logo is requested only when FGClient holds none. The response is also cached for
            // one week under LOGO_CACHE_KEY and the logo's address.
            Bitmap logo = FGClient.getInstance().getLogo();
            if (logo == null) {
                SmallBinaryRequest request = new SmallBinaryRequest(user.getDireccionLogo());

                // A failed request is ignored, and the logo view keeps whatever it showed before.
                this.spiceManager.execute(request, LOGO_CACHE_KEY + user.getDireccionLogo(), DurationInMillis.ONE_WEEK, new RequestListener<InputStream>() {
                    @Override
                    public void onRequestFailure(SpiceException e) {

                    }

                    @Override
                    public void onRequestSuccess(InputStream inputStream) {
                        // A non-null stream is decoded, then the bitmap is both shown and stored
                        // in FGClient. Later reloads then take the else branch and make no
                        // request.
                        if (inputStream != null) {
                            Bitmap bit = BitmapFactory.decodeStream(inputStream);
                            logoImageView.setImageBitmap(bit);
                            FGClient.getInstance().setLogo(bit);
                        }
                    }
                });
            } else logoImageView.setImageBitmap(logo);


            this.facturasTextView.setText(String.valueOf(user.getFacturasDisponibles()));
            // formatDate returns an empty string when the user has no expiry date.
            this.vigenciaTextView.setText(formatDate(user.getFechaVigencia()));
            // Each amount is formatted like "$1,234.50 MXN" and placed into its string resource.
            this.facturadoTextView.setText(getString(R.string.facturado, formatMoney(total, "MXN")));
            this.ingresoTextView.setText(getString(R.string.ingresos, formatMoney(pagado, "MXN")));
            this.porCobrarTextView.setText(getString(R.string.por_pagar, formatMoney(sinPagar, "MXN")));
            this.gastadoTextView.setText(getString(R.string.gastado, formatMoney(gastado, "MXN")));
        }


    }

    /**
     * The chart is configured and every view is found before reloadData can run, because
     * reloadData writes to all of them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View rootView = inflater.inflate(R.layout.fragment_main, container, false);

        this.lineChart = (CustomLineChart) rootView.findViewById(R.id.pieChart);
        // The chart is display-only, with touch and highlighting turned off, filled lines, and
        // value labels in MXN.
        this.lineChart.setGraphOffsets(30, 40, 20, 30);
        this.lineChart.setLineWidth(4f);
        this.lineChart.setCircleSize(6f);
        this.lineChart.setHighlightLineWidth(6f);

        this.lineChart.setUnit("MXN");
        this.lineChart.setDrawFilled(true);

        this.lineChart.setDrawUnitsInChart(true);
        this.lineChart.setDrawYValues(true);

        this.lineChart.setTouchEnabled(false);
        this.lineChart.setHighlightEnabled(false);

        this.lineChart.setDescription("");

        ColorTemplate ct = new ColorTemplate();
        // Four colors, one per dataset, in the index order used by reloadData.
        ct.addColorsForDataSets(new int[]{R.color.green, R.color.yellow, R.color.red, R.color.blue}, getActivity());
        this.lineChart.setColorTemplate(ct);




        this.logoImageView = (ImageView) rootView.findViewById(R.id.logoImageView);
        this.vigenciaTextView = (TextView) rootView.findViewById(R.id.vigenciaTextView);
        this.facturasTextView = (TextView) rootView.findViewById(R.id.facturasTextView);
        this.facturadoTextView = (TextView) rootView.findViewById(R.id.facturadoTextView);
        this.ingresoTextView = (TextView) rootView.findViewById(R.id.ingresoTextView);
        this.porCobrarTextView = (TextView) rootView.findViewById(R.id.porCobrarTextView);
        this.gastadoTextView = (TextView) rootView.findViewById(R.id.gastadoTextView);
        // The buy button opens the same store form as the store menu item.
        Button buyButton = (Button) rootView.findViewById(R.id.buyButton);
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showStoreForm();
            }
        });


        // Without a loaded user the views stay empty until reloadData is called, for example
        // through the RELOAD broadcast handled below.
        if (FGClient.getInstance().getUser() != null) reloadData();

        return rootView;
    }

    /**
     * The type travels to the form as its integer value under RECEIPT_TYPE_KEY.
     */
    public void showReceiptForm(ReceiptType type) {
        AppCompatActivity act = (AppCompatActivity) getActivity();
        if (act != null) {
            Intent intent = new Intent(act, ReceiptFormActivity.class);
            intent.putExtra(ReceiptFormActivity.RECEIPT_TYPE_KEY, type.getValue());
            // Every form opened from this fragment uses FORM_REQUEST_CODE. Results go to the
            // activity, not to this fragment.
            act.startActivityForResult(intent, FormBaseActivity.FORM_REQUEST_CODE);
        }

    }

    /**
     * Items are wired to their forms here. The logout, user, add and print items are shown only
     * when FGClient reports a logged-in user at the moment the menu is built.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.main, menu);

        MenuItem printMenuItem = menu.findItem(R.id.printMenuItem);
        printMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                showReportsForm();
                return true;
            }
        });

        boolean loggedIn = FGClient.getInstance().isLogged();

        menu.findItem(R.id.logoutMenuItem).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                MainActivity act = (MainActivity) getActivity();
                if (act != null) act.logoutUser();
                return true;
            }
        }).setVisible(loggedIn);

        menu.findItem(R.id.userMenuItem).setVisible(loggedIn);

        MenuItem addMenuItem = menu.findItem(R.id.addMenuItem);
        addMenuItem.setVisible(loggedIn);

        printMenuItem.setVisible(loggedIn);


        SubMenu addSubMenu = addMenuItem.getSubMenu();
        // One submenu entry is added for each receipt type enabled in UserConfiguration. Each
        // entry's order value is the type's value, so entries sort by that value.
        List<ReceiptType> types = UserConfiguration.getInstance().getReceiptsTypes();

        // type is final so each anonymous listener captures its own receipt type.
        for (final ReceiptType type : types) {
            String title = type.titleByType(getActivity());
            // Every entry shares item id 0. Clicks are told apart only by the type each listener
            // captured.
            addSubMenu.add(Menu.NONE, 0, type.getValue(), title).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    showReceiptForm(type);
                    return true;
                }
            });
        }

        MenuItem conceptoMenuItem = menu.findItem(R.id.conceptoMenuItem);
        conceptoMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                showConceptoForm();
                return true;
            }
        });

        MenuItem gastoMenuItem = menu.findItem(R.id.gastoMenuItem);
        gastoMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                showGastoForm();
                return true;
            }
        });

        MenuItem clienteMenuItem = menu.findItem(R.id.clienteMenuItem);
        clienteMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                showClienteForm();
                return true;
            }
        });

        MenuItem userNameItem = menu.findItem(R.id.userNameMenuItem);
        userNameItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                showSettingsForm();
                return true;
            }
        });

        MenuItem reloadItem = menu.findItem(R.id.reloadMenuItem);
        reloadItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                MainActivity act = (MainActivity) getActivity();
                // Passing true asks MainActivity to load the user data again from the reload item.
                if (act != null) act.loadUserData(true);
                return true;
            }
        });

        MenuItem storeItem = menu.findItem(R.id.storeMenuItem);
        storeItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                showStoreForm();
                return true;
            }
        });
    }

    private void showStoreForm() {
        showFormOfClass(StoreActivity.class);
    }

    /**
     * Every form opens through the host MainActivity with FORM_REQUEST_CODE. Nothing is started
     * while the fragment is detached.
     */
    private void showFormOfClass(Class clazz) {
        MainActivity act = (MainActivity) getActivity();
        if (act != null) {
            Intent intent = new Intent(act, clazz);
            act.startActivityForResult(intent, FormBaseActivity.FORM_REQUEST_CODE);
        }
    }

    private void showFacturaForm() {
        showFormOfClass(InvoiceFormActivity.class);
    }

    private void showConceptoForm() {
        showFormOfClass(ConceptFormActivity.class);
    }

    private void showGastoForm() {
        showFormOfClass(ExpenseFormActivity.class);
    }


    private void showClienteForm() {
        showFormOfClass(ClientFormActivity.class);
    }

    private void showReportsForm() {
        showFormOfClass(ReportFormActivity.class);
    }

    private void showSettingsForm() {
        showFormOfClass(SettingsFormActivity.class);
    }

    /**
     * Reloads only when the chart holds no data yet. It needs lineChart to have been set in
     * onCreateView.
     */
    @Override
    public void reloadIfNeeded() {
        ChartData data = this.lineChart.getData();

        if (data == null || data.getDataSetCount() == 0) {
            reloadData();
        }
    }

    /**
     * Acts only on intents whose DISPLAY_ITEM_KEY is 0. A missing key defaults to -1 and is
     * ignored. RELOAD always reloads, REFRESH_IF_NEEDED reloads only when the chart is empty, and
     * any other message does nothing.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra(DisplayBaseFragment.LIST_MESSAGE_KEY);
            int idx = intent.getIntExtra(DisplayBaseFragment.DISPLAY_ITEM_KEY, -1);

            if (idx == 0) {
                // Calling equalsIgnoreCase on the constant means a missing message matches neither
                // case instead of throwing.
                if (DisplayBaseFragment.RELOAD_KEY.equalsIgnoreCase(message)) {
                    reloadData();
                } else if (DisplayBaseFragment.REFRESH_IF_NEEDED_KEY.equalsIgnoreCase(message)) {
                    reloadIfNeeded();
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // Registration in onCreate is paired with unregistration in onDestroy, so the receiver is
        // active for the whole life of the fragment.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver, new IntentFilter(DisplayBaseFragment.LIST_INTENT_KEY));
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }
}
