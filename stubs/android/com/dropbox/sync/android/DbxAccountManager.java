// Stand-in for the Dropbox Sync API's DbxAccountManager (com.dropbox.sync.android), which no
// registry serves. Linking is local: startLink links an account at once, with no Dropbox screen,
// and the link is kept in the app's SharedPreferences, so other managers and a relaunch see it.
package com.dropbox.sync.android;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

public class DbxAccountManager {

    static final String DISPLAY_NAME = "Cuenta local de Dropbox";
    private static final String PREFS_NAME = "dropbox_stand_in";
    private static final String LINKED_NAME_KEY = "linked_display_name";

    private final Context context;
    private final List<AccountListener> listeners = new ArrayList<AccountListener>();
    private DbxAccount account;

    public interface AccountListener {
        void onLinkedAccountChange(DbxAccountManager mgr, DbxAccount acct);
    }

    private DbxAccountManager(Context context) {
        this.context = context;
    }

    public static DbxAccountManager getInstance(Context context, String appKey, String appSecret) {
        return new DbxAccountManager(context.getApplicationContext());
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void addListener(AccountListener listener) {
        listeners.add(listener);
    }

    public boolean hasLinkedAccount() {
        return prefs().contains(LINKED_NAME_KEY);
    }

    public DbxAccount getLinkedAccount() {
        if (!hasLinkedAccount()) {
            return null;
        }
        if (account == null) {
            account = new DbxAccount(context, new DbxAccountInfo(prefs().getString(LINKED_NAME_KEY, DISPLAY_NAME)));
        }
        return account;
    }

    /**
     * Links the local account at once and tells the account listeners; no activity is started, so
     * no result comes back for requestCode.
     */
    public void startLink(Activity activity, int requestCode) {
        prefs().edit().putString(LINKED_NAME_KEY, DISPLAY_NAME).commit();
        account = null;
        notifyListeners(getLinkedAccount());
    }

    public void unlink() {
        DbxAccount old = getLinkedAccount();
        prefs().edit().remove(LINKED_NAME_KEY).commit();
        account = null;
        if (old != null) {
            notifyListeners(old);
        }
    }

    private void notifyListeners(DbxAccount acct) {
        for (AccountListener listener : new ArrayList<AccountListener>(listeners)) {
            listener.onLinkedAccountChange(this, acct);
        }
    }
}
