// Stand-in for the Dropbox Sync API's DbxAccountInfo (com.dropbox.sync.android), which no
// registry serves.
package com.dropbox.sync.android;

public class DbxAccountInfo {

    public final String displayName;

    DbxAccountInfo(String displayName) {
        this.displayName = displayName;
    }
}
