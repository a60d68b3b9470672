// Stand-in for the Dropbox Sync API's DbxAccount (com.dropbox.sync.android), which no registry
// serves: a local account whose info is known from the start.
package com.dropbox.sync.android;

import android.content.Context;

public class DbxAccount {

    private final Context context;
    private final DbxAccountInfo info;

    public interface Listener {
        void onAccountChange(DbxAccount account);
    }

    DbxAccount(Context context, DbxAccountInfo info) {
        this.context = context;
        this.info = info;
    }

    Context getContext() {
        return context;
    }

    public DbxAccountInfo getAccountInfo() {
        return info;
    }

    /**
     * The info never changes, so the listener is never called.
     */
    public void addListener(Listener listener) {
    }
}
