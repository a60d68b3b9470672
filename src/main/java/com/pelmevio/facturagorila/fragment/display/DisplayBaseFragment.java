/*
 * Drives a paged, searchable list whose pages come from RoboSpice requests. Subclasses supply the
 * response class, form activity, row view, search hint, search parameters and a broadcast tag.
 * loadAnotherPage picks page 0 or the next page, loadData sends it with p, epp=20 and the search
 * parameters under one cache key, and requestSuccess either starts a new DisplayAdapter or appends
 * to the current one and updates canLoadMore. Scrolling to the end, pull-to-refresh, the reload
 * item, search and local broadcasts all enter this path. Every response is cast to Consulta<U>,
 * and data, dataAdapter, isLoading and canLoadMore survive recreation through the bundle and the
 * FGClient cache object.
 */
package com.pelmevio.facturagorila.fragment.display;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmevio.facturagorila.R;
import com.pelmevio.facturagorila.activity.BaseActivity;
import com.pelmevio.facturagorila.activity.form.FormBaseActivity;
import com.pelmevio.facturagorila.data.BaseDataObject;
import com.pelmevio.facturagorila.data.Consulta;
import com.pelmevio.facturagorila.fragment.BaseFragment;
import com.pelmevio.facturagorila.network.FGClient;
import com.pelmevio.facturagorila.network.FGJsonRequest;
import com.pelmevio.facturagorila.network.FGSpringAndroidSpiceService;
import com.pelmevio.facturagorila.ui.HeaderEditText;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.PendingRequestListener;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.web.client.HttpClientErrorException;

/**
 * T is the response class named by getDisplayClass and must be a Consulta<U>; U is the row item
 * type that is handed to getAdapterView and showForm.
 */
public abstract class DisplayBaseFragment<T, U> extends BaseFragment implements IDisplayBaseFragment {
    /**
     * Started in onStart and told to stop in onStop, so listeners only receive answers while the
     * fragment is started.
     */
    protected SpiceManager spiceManager = new SpiceManager(FGSpringAndroidSpiceService.class);
    protected LinearLayout loadingView;
    protected PullToRefreshListView listView;
    protected DisplayAdapter dataAdapter;
    /**
     * Holds only the most recent page's response; the items accumulated across pages live in
     * dataAdapter's list.
     */
    protected T data;

    protected static final String CAN_LOAD_MORE_KEY = "CAN_LOAD_MORE_KEY";
    protected static final String IS_LOADING_KEY = "IS_LOADING_KEY";
    protected static final String JSON_CACHE_KEY = "key_json";
    /**
     * Bundle key under which onSaveInstanceState stores getCacheKey, read back in
     * onViewStateRestored.
     */
    protected static final String STATE_CACHE_KEY = "state_key_json";
    protected static final String SEARCH_QUERY_KEY = "SEARCH_QUERY_KEY";


    /**
     * LIST_INTENT_KEY is the broadcast action, LIST_MESSAGE_KEY carries RELOAD_KEY or
     * REFRESH_IF_NEEDED_KEY, and DISPLAY_ITEM_KEY carries the getCustomTag value of the target
     * list.
     */
    public static String REFRESH_IF_NEEDED_KEY = "REFRESH_IF_NEEDED_KEY";
    public static String RELOAD_KEY = "RELOAD_KEY";
    public static String LIST_INTENT_KEY = "LIST_INTENT_KEY";
    public static String LIST_MESSAGE_KEY = "LIST_MESSAGE_KEY";
    public static String DISPLAY_ITEM_KEY = "DISPLAY_ITEM_KEY";


    /**
     * isLoading blocks scroll paging and reloadIfNeeded while a page is in flight; canLoadMore
     * turns false once the last page has arrived.
     */
    protected boolean canLoadMore = true;
    protected boolean isLoading = false;
    protected HeaderEditText searchEditText;

    /**
     * A broadcast without DISPLAY_ITEM_KEY yields -1 and is ignored unless a subclass returns -1
     * as its tag. The message is compared case-insensitively, and any other message is ignored.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // After the fragment is detached, reloading would touch views and an activity that are
            // gone.
            if (getActivity() == null) return;
            String message = intent.getStringExtra(LIST_MESSAGE_KEY);
            int idx = intent.getIntExtra(DISPLAY_ITEM_KEY, -1);
            if (idx == getCustomTag()) {
                //RELOAD_KEY
                if (RELOAD_KEY.equalsIgnoreCase(message)) {
                    reloadData();
                }

                //REFRESH_IF_NEEDED_KEY
                else if (REFRESH_IF_NEEDED_KEY.equalsIgnoreCase(message)) {
                    reloadIfNeeded();
                }
            }
        }
    };

    @Override
    public void onStart()
    {
        super.onStart();
        spiceManager.start(getActivity());
        // isLoading may come back from saved state, so the indicator is synced to it here. onStop
        // dropped the listener of a pending page, so it is attached again, or the page asked for
        // again if its answer came while stopped.
        if (isLoading) {
            spiceManager.addListenerIfPending(getDisplayClass(), getCacheKey(), new FGDisplayJsonRequestListener());
            showLoading();
        } else {
            hideLoading();
        }
    }

    @Override
    public void onStop()
    {
        // Only requests executed through this manager are affected. onStart reattaches to a page
        // still pending.
        spiceManager.shouldStop();
        super.onStop();
    }

    /**
     * Mirrors the registration in onCreate; without it the manager would keep calling a destroyed
     * fragment.
     */
    @Override
    public void onDestroy() {
        BaseActivity act = (BaseActivity) getActivity();
        if (act != null) {
            LocalBroadcastManager.getInstance(act).unregisterReceiver(mMessageReceiver);
        }
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        BaseActivity act = (BaseActivity) getActivity();
        if (act != null) {
            LocalBroadcastManager.getInstance(act).registerReceiver(mMessageReceiver,
                    new IntentFilter(LIST_INTENT_KEY));
        }
    }

    /**
     * The default of 0 is shared by every subclass that does not override it, so such lists all
     * answer the same broadcasts.
     */
    public int getCustomTag() {
        return 0;
    }

    /**
     * Clearing data makes loadAnotherPage ask for page 0, and the null adapter makes
     * requestSuccess build a new one. The old rows stay on screen until that answer arrives.
     */
    @Override
    public void reloadData() {
        data = null;
        dataAdapter = null;
        loadAnotherPage();
    }

    @Override
    public void reloadIfNeeded() {
        // Reloads, when no request is pending, if nothing is loaded yet or the loaded result has no
        // result type. A reload during a pending request would share its cache key and its answer.
        if (data == null && !isLoading) {
            reloadData();
        } else if (data != null && !isLoading) {
            // A cached object restored without a result type counts as not loaded.
            Consulta<U> consulta = (Consulta<U>) data;
            if (consulta.getTipoDatoResultado() == null) {
                reloadData();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Needed for onCreateOptionsMenu to run, which is where the search field and menu actions
        // get built.
        this.setHasOptionsMenu(true);

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.display_fragment, container, false);
        listView = (PullToRefreshListView) rootView.findViewById(R.id.listView);
        loadingView = (LinearLayout) rootView.findViewById(R.id.loadingView);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: firstVisibleItem 10, visibleItemCount 10 and totalItemCount 20 give 20
                // == 20, so the next page loads. The zero check keeps an empty list from
                // requesting pages on its own.
                if (canLoadMore && !isLoading) {
                    int lastVisibleItem = firstVisibleItem + visibleItemCount;
                    if (lastVisibleItem == totalItemCount && totalItemCount != 0) {
                        loadAnotherPage();
                    }
                }
            }
        });

        // First creation starts from a clean state and requests page 0 right away.
        if (savedInstanceState == null) {
            canLoadMore = true;
            isLoading = false;
            dataAdapter = null;
            data = null;
            loadAnotherPage();
        } else {
            //no es la primera carga recuperamos el adaptador
            restoreKey(savedInstanceState);
        }

        // Pull-to-refresh restarts from page 0; hideLoading ends the refresh indicator when the
        // answer or an error comes in.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                reloadData();
            }
        });

        return rootView;
    }

    /**
     * Flags are restored first, then the cached object is passed through requestSuccess as if it
     * were a fresh answer. If the cache has no result type, that call requests page 0 instead.
     */
    protected void restoreKey(Bundle savedInstanceState)
    {
        if(savedInstanceState != null)
        {
            canLoadMore = savedInstanceState.getBoolean(CAN_LOAD_MORE_KEY, true);
            isLoading = savedInstanceState.getBoolean(IS_LOADING_KEY, false);
            requestSuccess((T)findCacheObject());
        }
    }

    protected abstract Class getDisplayClass();

    protected abstract Class getFormClass();

    private MenuItem searchMenuItem;
    /**
     * Posted rather than run directly, so the keyboard is requested after the focus change has
     * been handled; setImeVisibility(false) removes it if it is still queued.
     */
    private Runnable mShowImeRunnable = new Runnable() {
        public void run() {
            if (searchEditText != null) {
                InputMethodManager imm = (InputMethodManager)searchEditText.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);

                if (imm != null) {
                    imm.showSoftInput(searchEditText, 0);
                }
            }
        }
    };

    /**
     * Expects R.menu.display to contain addMenuItem, reloadMenuItem and menuMenuItem, since
     * findItem results are used without null checks.
     */
    protected void configureDisplayMenu(Menu menu)
    {
        MenuItem addMenuItem = menu.findItem(R.id.addMenuItem);
        addMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                showForm();
                return true;
            }
        });

        MenuItem refreshMenuItem = menu.findItem(R.id.reloadMenuItem);
        refreshMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                reloadData();
                return true;
            }
        });

        //configuramos el campo de busqueda
        searchMenuItem = menu.findItem(R.id.menuMenuItem);
        // A new search field is created each time the menu is built, and getSearchParams reads
        // from it.
        searchEditText = (HeaderEditText) searchMenuItem.setActionView(R.layout.header_search).getActionView()
                .findViewById(R.id.searchEditText);
        searchEditText.setHint(getSearchHint());
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    performSearch((EditText)v);
                    handled = true;
                }
                return handled;
            }
        });

        searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus)
                {
                    setImeVisibility(true);
                }
                else
                {
                    setImeVisibility(false);
                }
            }
        });

        searchEditText.setBackPressedListener(new HeaderEditText.OnBackPressedListener() {
            @Override
            public void onBackPressed() {
                collapseSearchMenu();
            }
        });

        // The search field starts collapsed with the keyboard hidden, and only expanding it gives
        // it focus.
        setImeVisibility(false);
        
        collapseSearchMenu();

        MenuItemCompat.setOnActionExpandListener(menu.findItem(R.id.menuMenuItem),
                new MenuItemCompat.OnActionExpandListener() {
                    @Override
                    public boolean onMenuItemActionExpand(MenuItem menuItem) {
                        EditText editText = (EditText) menuItem.getActionView()
                                .findViewById(R.id.searchEditText);
                        if (editText.requestFocus()) {

                        }

                        // Example: with the text "abc" the cursor goes to position 3, so typing
                        // continues after the kept filter.
                        String filter = editText.getText().toString();
                        editText.setSelection(filter.length());
                        return true;
                    }

                    @Override
                    public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                        EditText editText = (EditText) menuItem.getActionView()
                                .findViewById(R.id.searchEditText);
                        editText.clearFocus();
                        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                        return true;
                    }
                });
    }

    protected void collapseSearchMenu()
    {
        if (searchMenuItem != null)
        {
            searchMenuItem.collapseActionView();
        }
    }

    private void setImeVisibility(boolean visible) {
        if (searchEditText == null) {
            return;
        }
        if (visible) {
            searchEditText.post(mShowImeRunnable);
        } else {
            searchEditText.removeCallbacks(mShowImeRunnable);
            InputMethodManager imm = (InputMethodManager)searchEditText.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);

            if (imm != null) {
                imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.display, menu);
        configureDisplayMenu(menu);
    }

    /**
     * A null item makes showForm send an empty string, which opens the form for a new entry.
     */
    protected void showForm() {
        showForm(null);
    }

    protected void showForm(U data) {
        AppCompatActivity act = (AppCompatActivity) getActivity();
        if (act != null) {
            Intent intent = new Intent(act, getFormClass());
            // A new item is sent as an empty string, and an existing one as JSON. The result comes
            // back under FORM_REQUEST_CODE.
            String extra = "";
            if (data != null) {
                Gson serializer = new Gson();
                extra = serializer.toJson(data);
            }
            intent.putExtra("FormBaseActivity_DATA_EXTRA",
                    extra);
            configureFormIntent(intent);
            act.startActivityForResult(intent, FormBaseActivity.FORM_REQUEST_CODE);
        }
    }

    /**
     * Subclass hook for adding extras before the form starts; the default adds nothing.
     */
    protected void configureFormIntent(Intent intent) {

    }

    /**
     * Example: when the last response was page 2, page 3 is requested. When data exists but
     * canLoadMore is false, nothing is sent.
     */
    protected void loadAnotherPage() {
        if (data == null)
        {
            loadData(0);
        } else if (canLoadMore)
        {
            Consulta<U> consulta = (Consulta<U>) data;
            loadData(consulta.getPaginaActual()+1);
        }
    }

    /**
     * When no user is logged in, no request is sent and the loading indicator is not shown. putAll
     * runs last, so a search key named p or epp would replace the paging value.
     */
    protected void loadData(int page) {
        if (FGClient.getInstance().isLogged()) {
            FGJsonRequest<T> request =
                    new FGJsonRequest<T>(getDisplayClass());

            Map<String , String> params = new HashMap<String, String>();
            params.put("p",  String.valueOf(page));
            params.put("epp", String.valueOf(20));
            Map<String , String> additionalParams = getSearchParams();
            if(additionalParams != null) {
                params.putAll(additionalParams);
            }

            request.setParams(params);
            // ALWAYS_EXPIRED makes RoboSpice fetch from the network every time. Every page of a
            // list shares one cache key, so addListenerIfPending can find whichever page is in
            // flight.
            spiceManager.execute(request, getCacheKey(), DurationInMillis.ALWAYS_EXPIRED, new FGDisplayJsonRequestListener());

            showLoading();
        }
    }

    /**
     * Example: for ClientFragment this is JSON_CACHE_KEY + "class …Clientes" + "class
     * …ClientFragment", because Class.toString prefixes "class ". Two subclasses with the same
     * response class therefore still get different keys.
     */
    protected String getCacheKey() {
        return JSON_CACHE_KEY+getDisplayClass().toString()+getClass().toString();
    }

    /**
     * Every failure ends the loading state. Only an HttpClientErrorException cause logs the
     * response body and shows a message; other failures are silent.
     */
    protected void requestFailed(SpiceException spiceException) {
        hideLoading();
        if (spiceException.getCause() instanceof HttpClientErrorException) {
            HttpClientErrorException exception = (HttpClientErrorException) spiceException.getCause();
            String message = exception.getResponseBodyAsString() + ". "+exception.getMessage();
            Log.e("FacturaGorila", message);

            hideLoading();
            showMessage(R.string.error, message,0,false);
        }
    }

    /**
     * A null answer only clears data and leaves the loading state as it is.
     */
    protected void requestSuccess(T data) {
        this.data = data;
        if (data != null)
        {
            Consulta<U> consulta = (Consulta<U>) this.data;
            // loadData switches the indicator back on, so loading continues until page 0 arrives.
            if (TextUtils.isEmpty(consulta.getTipoDatoResultado()))
            {
                //sin datos en cache, cargamos la primera pagina
                loadData(0);
            }
            else {
                // A first page (page 0) always starts a new adapter, even when an earlier answer
                // already built one, and later pages are appended to the adapter's list.
                if (dataAdapter == null || consulta.getPaginaActual() == 0) {
                    dataAdapter = new DisplayAdapter();
                    dataAdapter.setItems(consulta.getResultados());
                    listView.setAdapter(dataAdapter);
                } else {
                    List<U> items = dataAdapter.getItems();
                    // Appends into the list the adapter holds, which is the resultados list of the
                    // first page's response.
                    items.addAll(consulta.getResultados());
                }

                // Pages are zero-based. Example: with 5 pages in total, page 3 gives 4 > 3 so more
                // can load, while page 4 gives false.
                canLoadMore = (consulta.getTotalDePaginas() - 1) > consulta.getPaginaActual();
                dataAdapter.notifyDataSetChanged();
                hideLoading();
            }
        }
    }

    /**
     * getView calls setTag on whatever this returns, so a subclass has to override it and return a
     * view.
     */
    protected View getAdapterView(int i, View view, ViewGroup viewGroup, U data) {
        return null;
    }

    protected String getSearchHint()
    {
        return getString(R.string.buscar);
    }

    /**
     * Subclass hook. The default reload resends page 0 with the search text read by
     * getSearchParams.
     */
    protected void beginSearch(EditText editText) {
        reloadData();
    }

    /**
     * Collapsing only clears focus and keeps the typed text, so beginSearch still sees the filter.
     */
    protected void performSearch(EditText editText) {
        editText.clearFocus();
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        collapseSearchMenu();
        beginSearch(editText);
    }

    /**
     * Null means no extra parameters; loadData skips it.
     */
    protected Map<String, String> getSearchParams()
    {
        return null;
    }

    /**
     * Setting isLoading here is what stops scroll paging and reloadIfNeeded from starting a second
     * request.
     */
    protected void showLoading() {
        hideKeyboard();
        isLoading = true;
        if (loadingView.getVisibility() != View.VISIBLE) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * onRefreshComplete ends the pull-to-refresh spinner when the refresh started the load.
     */
    protected void hideLoading() {
        hideKeyboard();
        isLoading = false;
        loadingView.setVisibility(View.GONE);
        listView.onRefreshComplete();
    }

    /**
     * Besides the flags and cache key, the accumulated rows and the last page's metadata are
     * written into the shared FGClient cache object. Example: after pages 0 to 2 the cache holds
     * every row with paginaActual 2, so restoreKey rebuilds one adapter holding all of them and
     * the next scroll asks for page 3.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        if(savedInstanceState != null)
        {
            savedInstanceState.putString(STATE_CACHE_KEY, getCacheKey());
            savedInstanceState.putBoolean(IS_LOADING_KEY, isLoading);
            savedInstanceState.putBoolean(CAN_LOAD_MORE_KEY, canLoadMore);

            if (dataAdapter != null)
            {
                Consulta<U> current = (Consulta<U>) this.data;
                // Assumed non-null here whenever an adapter exists.
                Consulta<U> cache = (Consulta<U>) findCacheObject();
                cache.setResultados(dataAdapter.getItems());
                cache.setCantidadPorPagina(current.getCantidadPorPagina());
                cache.setPaginaActual(current.getPaginaActual());
                cache.setTipoDatoResultado(current.getTipoDatoResultado());
                cache.setTotalDePaginas(current.getTotalDePaginas());
                cache.setTotalResultados(current.getTotalResultados());
            }
        }
        super.onSaveInstanceState(savedInstanceState);
    }

    protected BaseDataObject findCacheObject() {
        return FGClient.getInstance().getCacheObject(getDisplayClass());
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Reattaches to a request still running under the saved key, so its result reaches the
        // recreated fragment. A page still loading whose request is gone is asked for again.
        if (savedInstanceState != null  && savedInstanceState.containsKey(STATE_CACHE_KEY))
        {
            String lastRequestCacheKey = savedInstanceState.getString(STATE_CACHE_KEY);
            spiceManager.addListenerIfPending(getDisplayClass(), lastRequestCacheKey, new FGDisplayJsonRequestListener());
        }
    }

    /**
     * The tag is the position string set in getView. Example: tag "3" opens item 3 of the
     * accumulated list.
     */
    protected void listItemClicked(View v)
    {
        int index = Integer.parseInt(v.getTag().toString());
        U item = (U)dataAdapter.getItem(index);
        showForm(item);
    }


    /**
     * Rows are built by the fragment's getAdapterView, and each row is tagged with its position
     * for listItemClicked.
     */
    protected class DisplayAdapter extends BaseAdapter
    {
        private List<U> items = new ArrayList<U>(0);

        public DisplayAdapter()
        {
            super();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they change when the list is rebuilt.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            View v = getAdapterView(position, view, viewGroup, (U) getItem(position));
            v.setTag(String.valueOf(position));
            return v;
        }

        public List<U> getItems()
        {
            return this.items;
        }

        /**
         * The given list is kept by reference rather than copied, and later pages are appended to
         * it. A null list becomes an empty one so getCount and addAll still work.
         */
        public void setItems(List<U> items)
        {
            if (items != null)
            {
                this.items = items;
            }
            else {
                this.items = new ArrayList<U>(0);
            }
        }
    }

    /**
     * Used for both new and reattached requests. onRequestNotFound only fires from
     * addListenerIfPending.
     */
    private class FGDisplayJsonRequestListener implements PendingRequestListener<T>
    {
        @Override
        public void onRequestNotFound() {
            // A saved isLoading with no matching request means the page's answer was lost, so the
            // page is asked for again.
            if (isLoading) {
                loadAnotherPage();
            }
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            requestFailed(spiceException);
        }

        @Override
        public void onRequestSuccess(T list) {
            requestSuccess(list);
        }
    }
}
