/*
 * Main screen: a login panel first, then a tab pager with a home tab, one tab for each receipt
 * type the user configured, and client, concept and expense list tabs. Logging in stores the
 * credentials in UserConfiguration and runs a user request through spiceManager. On success the
 * user goes into FGClient and validateLogin hides the panel; on failure the stored login is
 * cleared. Tabs never receive direct calls: sendMessageToTab sends a local broadcast carrying the
 * tab position and either a forced reload or a refresh-if-needed. Results from form activities
 * trigger tab reloads, silent user reloads, a pending Dropbox download or a rebuild of the tabs.
 * spiceManager runs only between onStart and onStop.
 */
package com.pelmevio.facturagorila.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.astuetz.PagerSlidingTabStrip;
import com.pelmevio.facturagorila.R;
import com.pelmevio.facturagorila.activity.form.ExpenseFormActivity;
import com.pelmevio.facturagorila.activity.form.FormBaseActivity;
import com.pelmevio.facturagorila.activity.form.ReceiptFormActivity;
import com.pelmevio.facturagorila.activity.form.SettingsFormActivity;
import com.pelmevio.facturagorila.data.Usuario;
import com.pelmevio.facturagorila.fragment.MainFragment;
import com.pelmevio.facturagorila.fragment.display.ClientFragment;
import com.pelmevio.facturagorila.fragment.display.ConceptFragment;
import com.pelmevio.facturagorila.fragment.display.DisplayBaseFragment;
import com.pelmevio.facturagorila.fragment.display.ExpenseFragment;
import com.pelmevio.facturagorila.fragment.display.IDisplayBaseFragment;
import com.pelmevio.facturagorila.fragment.display.ReceiptArrendamientoFragment;
import com.pelmevio.facturagorila.fragment.display.ReceiptCartaFragment;
import com.pelmevio.facturagorila.fragment.display.ReceiptDonativoFragment;
import com.pelmevio.facturagorila.fragment.display.ReceiptFragment;
import com.pelmevio.facturagorila.fragment.display.ReceiptHonorarioFragment;
import com.pelmevio.facturagorila.fragment.display.ReceiptNotaFragment;
import com.pelmevio.facturagorila.fragment.display.ReceiptType;
import com.pelmevio.facturagorila.network.DropboxClient;
import com.pelmevio.facturagorila.network.FGClient;
import com.pelmevio.facturagorila.network.FGJsonRequest;
import com.pelmevio.facturagorila.network.FGSpringAndroidSpiceService;
import com.pelmevio.facturagorila.network.UserConfiguration;
import com.pelmevio.facturagorila.ui.ReceiptFilterDialogFragment;
import com.pelmevio.facturagorila.ui.ReceiptTypeDialogFragment;
import com.pelmevio.facturagorila.ui.SearchReceipt;
import com.iangclifton.android.floatlabel.FloatLabel;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.List;
import java.util.Locale;

public class MainActivity extends BaseActivity implements ReceiptTypeDialogFragment.ReceiptTypeDialogListener, ReceiptFilterDialogFragment.ReceiptFilterDialogListener {

    /**
     * One cache key is shared by every user-data request from this screen.
     */
    protected static final String JSON_CACHE_KEY = "main_page_key_json";
    /**
     * Created with the activity, but it only runs requests between spiceManager.start in onStart
     * and shouldStop in onStop.
     */
    protected SpiceManager spiceManager = new SpiceManager(FGSpringAndroidSpiceService.class);
    protected SectionsPagerAdapter mSectionsPagerAdapter;
    protected ViewPager mViewPager;
    /**
     * -1 means not read yet. getCurrentPageIndex fills it from the pager on its first call only,
     * so afterwards it keeps the page that was current then.
     */
    private int currentPageIndex = -1;


    public int getCurrentPageIndex() {
        if (currentPageIndex < 0)
            currentPageIndex = mViewPager.getCurrentItem();
        return currentPageIndex;
    }

    @Override
    public void onStart() {
        super.onStart();
        spiceManager.start(this);
        // Clears any Dropbox listener another screen may have left set.
        DropboxClient.getInstance().setListener(null);
    }

    @Override
    public void onStop() {
        // The request manager is stopped before the superclass stop runs.
        spiceManager.shouldStop();
        super.onStop();
    }

    /**
     * When the activity was opened with a data URI, such as a file opened from another app, its
     * string is kept until validateLogin can open it in the expense form.
     */
    private void validateIntentFile(Intent intent) {
        if (intent != null) {
            Uri uri = intent.getData();
            if (uri != null) {
                pendingXMLPATH = uri.toString();
            }
        }
    }

    private FloatLabel usernameEditText;
    private FloatLabel passwordEditText;
    private FrameLayout loginFrameLayout;
    private Button loginButton;
    private Button recuperarButton;
    private Button registrarButton;

    public void launchBrowser(String URL) {
        Intent i;
        i = new Intent(Intent.ACTION_VIEW, Uri.parse(URL));
        startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Gives the UserConfiguration singleton the application context before anything below
        // reads the stored user name or receipt types.
        UserConfiguration.getInstance().setContext(getApplicationContext());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The username is prefilled from the stored login, and the password field is always
        // cleared.
        usernameEditText = getFloatEditText(R.id.usernameEditText, UserConfiguration.getInstance().getUserName());
        passwordEditText = getFloatEditText(R.id.passwordEditText, "");

        loginFrameLayout = (FrameLayout) findViewById(R.id.loginFrameLayout);
        loginButton = (Button) findViewById(R.id.loginButton);
        recuperarButton = (Button) findViewById(R.id.recuperarButton);
        registrarButton = (Button) findViewById(R.id.registrarButton);
        recuperarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String URL = getString(R.string.recuperar_url);
                launchBrowser(URL);
            }
        });
        registrarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String URL = getString(R.string.registrar_url);
                launchBrowser(URL);
            }
        });

        // Create the adapter that will return a fragment for each section
        // of the activity.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager) findViewById(R.id.pager);
        // The adapter's page count depends on the configured receipt types, so the
        // UserConfiguration context must already be set.
        mViewPager.setAdapter(mSectionsPagerAdapter);

        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        tabs.setViewPager(mViewPager);
        tabs.setIndicatorColorResource(R.color.primary);
        tabs.setDividerColorResource(R.color.transparent);
        tabs.setShouldExpand(true);
        // When the user selects a tab, the keyboard is hidden and that tab gets a
        // refresh-if-needed message, not a forced reload.
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(final int i) {
                hideKeyboard();

                sendMessageToTab(mViewPager.getCurrentItem(), false);


            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // Read before validateLogin, so a file passed in the launching intent opens at once if a
        // user is already loaded.
        validateIntentFile(this.getIntent());

        // Automatic login when credentials are stored but no user is in memory. The request is
        // asynchronous, so validateLogin below still shows the login panel until the response
        // arrives.
        if (FGClient.getInstance().getUser() == null && UserConfiguration.getInstance().existLogin()) {
            loadUserData(true);
        }
        validateLogin();
        mViewPager.setBackgroundColor(getResources().getColor(R.color.white));

        DropboxClient.Initialize(getApplicationContext());
    }

    /**
     * Set by validateIntentFile and cleared after it has been opened once.
     */
    private String pendingXMLPATH;

    private void showReceiptTypeDialog() {
        ReceiptTypeDialogFragment dialog = new ReceiptTypeDialogFragment();
        dialog.show(this.getSupportFragmentManager(), "ReceiptTypeDialogFragment");
        // Records that the question was asked, so validateLogin does not show the dialog again
        // while that flag stays set.
        UserConfiguration.getInstance().updateAlreadyAskedReceiptTypes();
    }

    protected void openExpenseWithPath(String path) {
        Intent i = new Intent(this, ExpenseFormActivity.class);
        i.putExtra(ExpenseFormActivity.XMLPATHEXTRA, path);
        // FORM_REQUEST_CODE is the one onActivityResult handles.
        startActivityForResult(i, FormBaseActivity.FORM_REQUEST_CODE);
    }

    /**
     * Uses the in-memory FGClient user as the only test of being logged in: it hides or shows the
     * login panel, asks for receipt types once, and opens any pending file.
     */
    protected void validateLogin() {
        if (FGClient.getInstance().getUser() != null) {
            loginFrameLayout.setVisibility(View.GONE);

            if (!UserConfiguration.getInstance().receiptTypesConfigured() && !UserConfiguration.getInstance().getAlreadyAskedReceiptTypes()) {
                showReceiptTypeDialog();
            }
            if (pendingXMLPATH != null) {
                // Cleared right after use, so a file passed in the intent opens the expense form
                // only once.
                openExpenseWithPath(pendingXMLPATH);
                pendingXMLPATH = null;
            }
        } else
            loginFrameLayout.setVisibility(View.VISIBLE);
        // The options menu is rebuilt so it matches the new login state.
        supportInvalidateOptionsMenu();
    }

    /**
     * Public with a single View parameter, the signature that a layout onClick attribute requires.
     * The typed credentials are stored first, then the user request is sent.
     */
    public void iniciarSesionClick(View view) {
        UserConfiguration.getInstance().setLogin(usernameEditText.getEditText().getText().toString(),
                passwordEditText.getEditText().getText().toString());
        loadUserData(true);
    }

    /**
     * Pass false for a background refresh: the request still runs, but no overlay is shown.
     */
    public void loadUserData(boolean shouldShowLoading) {
        FGJsonRequest<Usuario> usuarioRequest = new FGJsonRequest<Usuario>(Usuario.class);
        // All user requests share one cache key; ALWAYS_EXPIRED treats the cached copy as expired,
        // so the data comes from the network each time.
        this.spiceManager.execute(usuarioRequest, JSON_CACHE_KEY, DurationInMillis.ALWAYS_EXPIRED, new FGUsuarioJsonRequestListener());
        if (shouldShowLoading)
            showLoading();
        hideKeyboard();
    }

    @Override
    public void receiptTypesChanged(ReceiptTypeDialogFragment dialog, List<ReceiptType> types) {
        // Any change in the selected receipt types rebuilds the tabs.
        updateTabs();
    }

    /**
     * Because getItemPosition returns POSITION_NONE, notifyDataSetChanged recreates every page.
     * The tab strip is then refreshed, and tab 1, the first receipt tab, gets a refresh-if-needed
     * message.
     */
    public void updateTabs() {
        invalidateOptionsMenu();
        mSectionsPagerAdapter.notifyDataSetChanged();
        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        tabs.notifyDataSetChanged();
        sendMessageToTab(1, false);
    }

    @Override
    public void filterChanged(ReceiptFilterDialogFragment dialog, SearchReceipt searchReceipt) {
        // Receipt tab positions are shifted by one for the home tab, so a type at index 2 of the
        // configured list goes to tab 3. A type that is not in the list gives -1 + 1 = 0, the home
        // tab.
        int pos = UserConfiguration.getInstance().getReceiptsTypes().indexOf(searchReceipt.getReceiptType());
        sendMessageToTab(pos + 1, true);
    }

    /**
     * A failed user request is treated as bad credentials: the stored login is cleared, the login
     * panel comes back and an invalid-user message is shown.
     */
    private void requestFailed(SpiceException spiceException) {
        UserConfiguration.getInstance().setLogin(null, null);
        validateLogin();
        hideLoading();
        showMessage(R.string.error, R.string.usuario_invalido, 0, false);
    }

    /**
     * Stores the user, removes the overlay, updates the login panel and forces a reload of the tab
     * on screen.
     */
    private void requestSuccess(Usuario item) {
        FGClient.getInstance().setUser(item);
        hideLoading();
        validateLogin();
        sendMessageToTab(mViewPager.getCurrentItem(), true);
    }

    /**
     * Each tab fragment listens for LIST_INTENT_KEY and checks DISPLAY_ITEM_KEY against its own
     * position, so one broadcast reaches only the intended tab.
     */
    protected void sendMessageToTab(int pos, boolean forzarRefresh) {
        Intent i = new Intent(DisplayBaseFragment.LIST_INTENT_KEY);
        i.putExtra(DisplayBaseFragment.DISPLAY_ITEM_KEY, pos);
        i.putExtra(DisplayBaseFragment.LIST_MESSAGE_KEY, forzarRefresh ? DisplayBaseFragment.RELOAD_KEY : DisplayBaseFragment.REFRESH_IF_NEEDED_KEY);

        LocalBroadcastManager.getInstance(this).sendBroadcast(i);
        this.supportInvalidateOptionsMenu();
    }


    /**
     * Pages in order: position 0 is home, positions 1 to n are the n configured receipt types in
     * list order, and n+1, n+2 and n+3 are clients, concepts and expenses. With n = 2 the
     * positions run from 0 to 5.
     */
    public class SectionsPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Maps positions to the fragments currently instantiated; destroyItem removes entries, so
         * it holds only live pages.
         */
        SparseArray<Fragment> registeredFragments = new SparseArray<Fragment>();

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);

        }

        @Override
        public int getItemPosition(Object object) {
            // Marks every page as changed, so after notifyDataSetChanged the pager rebuilds each
            // fragment.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {

            int fixedTabCount, receiptCount;
            // Home plus the three trailing list tabs.
            fixedTabCount = 4;
            receiptCount = UserConfiguration.getInstance().getReceiptsTypes().size();

            return fixedTabCount + receiptCount;
        }

        @Override
        public Fragment getItem(int position) {

            Fragment fragmento = null;
            if (position == 0) {
                fragmento = new MainFragment();
            } else {
                List<ReceiptType> types = UserConfiguration.getInstance().getReceiptsTypes();
                int tabCount = types.size();

                // Positions 1 to tabCount map to types.get(position - 1); higher positions fall
                // through to the trailing tabs.
                if (position <= tabCount) {
                    ReceiptType typeForm = types.get(position - 1);
                    switch (typeForm) {
                        case Factura:
                            fragmento = new ReceiptFragment();
                            break;
                        case Arrendamiento:
                            fragmento = new ReceiptArrendamientoFragment();
                            break;
                        case CartaPorte:
                            fragmento = new ReceiptCartaFragment();
                            break;
                        case Donativo:
                            fragmento = new ReceiptDonativoFragment();
                            break;
                        case Honorarios:
                            fragmento = new ReceiptHonorarioFragment();
                            break;
                        case NotaCredito:
                            fragmento = new ReceiptNotaFragment();
                            break;
                    }
                } else {
                    if (position == tabCount + 1) {
                        fragmento = new ClientFragment();
                    } else if (position == tabCount + 2) {
                        fragmento = new ConceptFragment();
                    } else if (position == tabCount + 3) {
                        fragmento = new ExpenseFragment();
                    }

                }


            }

            // Returns null when no branch matches, for example a position past tabCount + 3.
            return fragmento;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            // Records the fragment, whether it was just created or restored by the superclass.
            registeredFragments.put(position, fragment);
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            registeredFragments.remove(position);
            super.destroyItem(container, position, object);
        }

        public Fragment getRegisteredFragment(int position) {
            return registeredFragments.get(position);
        }

        public IDisplayBaseFragment getCurrentView() {
            // Returns null when the current page has not been instantiated yet. The cast assumes
            // every page fragment implements IDisplayBaseFragment.
            return (IDisplayBaseFragment) getRegisteredFragment(mViewPager.getCurrentItem());
        }

        @Override
        public CharSequence getPageTitle(int position) {
            Locale l = Locale.getDefault();
            // The title layout mirrors getItem position by position, and every title is
            // upper-cased in the default locale.
            if (position == 0) {
                return getString(R.string.title_section0).toUpperCase(l);
            } else {
                List<ReceiptType> types = UserConfiguration.getInstance().getReceiptsTypes();
                int tabCount = types.size();
                if (position <= tabCount) {
                    ReceiptType typeForm = types.get(position - 1);
                    switch (typeForm) {
                        case Factura:
                            return ReceiptType.Factura.titleByType(getApplicationContext()).toUpperCase(l);
                        case Arrendamiento:
                            return ReceiptType.Arrendamiento.titleByType(getApplicationContext()).toUpperCase(l);
                        case CartaPorte:
                            return ReceiptType.CartaPorte.titleByType(getApplicationContext()).toUpperCase(l);
                        case Donativo:
                            return ReceiptType.Donativo.titleByType(getApplicationContext()).toUpperCase(l);
                        case Honorarios:
                            return ReceiptType.Honorarios.titleByType(getApplicationContext()).toUpperCase(l);
                        case NotaCredito:
                            return ReceiptType.NotaCredito.titleByType(getApplicationContext()).toUpperCase(l);
                    }
                } else {
                    if (position == tabCount + 1) {
                        return getString(R.string.title_section2).toUpperCase(l);
                    } else if (position == tabCount + 2) {
                        return getString(R.string.title_section3).toUpperCase(l);
                    } else if (position == tabCount + 3) {
                        return getString(R.string.title_section4).toUpperCase(l);
                    }

                }
            }
            // Reached for positions that getItem also leaves unmapped.
            return null;
        }
    }

    /**
     * Forwards the result of the user request to requestFailed or requestSuccess.
     */
    private class FGUsuarioJsonRequestListener implements RequestListener<Usuario> {

        @Override
        public void onRequestFailure(SpiceException e) {
            requestFailed(e);
        }

        @Override
        public void onRequestSuccess(Usuario usuario) {
            requestSuccess(usuario);
        }

    }

    /**
     * Logs out through FGClient and clears only the password, so the username stays filled in for
     * the next login.
     */
    public void logoutUser() {
        FGClient.getInstance().logOut();
        passwordEditText.getEditText().setText("");
        validateLogin();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The current tab is reloaded on any successful result from FORM_REQUEST_CODE, even when no
        // data comes back.
        if (requestCode == FormBaseActivity.FORM_REQUEST_CODE && resultCode == RESULT_OK) {
            sendMessageToTab(mViewPager.getCurrentItem(), true);
            if (data == null)
                return;
            // Class.toString() gives "class " followed by the full class name, so the sending form
            // must put that exact text in the extra; case is ignored.
            String className = data.getStringExtra("FormBaseActivity_FORM_DATA_NAME");

            if (ReceiptFormActivity.class.toString().equalsIgnoreCase(className) || StoreActivity.class.toString().equalsIgnoreCase(className)) {
                // After a receipt or store form, the user data is reloaded without the overlay,
                // and any Dropbox download that the form queued is started.
                loadUserData(false);
                if (DropboxClient.getInstance().isPendingDownload())
                    downloadToDropbox(spiceManager);
            } else if (SettingsFormActivity.class.toString().equalsIgnoreCase(className)) {
                // After settings, requestSuccess runs again with the user in memory, which repeats
                // the login-panel check and a forced reload. The tabs are rebuilt only when
                // SETTINGS_UPDATE_TABS_KEY is nonzero.
                requestSuccess(FGClient.getInstance().getUser());
                int updateKey = data.getIntExtra("SETTINGS_UPDATE_TABS_KEY", 0);
                if (updateKey != 0)
                    updateTabs();

            }


        }


    }

}
