// Stand-in for the Dropbox Sync API's DbxPath (com.dropbox.sync.android), which no registry
// serves: a path inside the account's folder, e.g. "Facturas/ABC A0007.pdf".
package com.dropbox.sync.android;

public class DbxPath {

    private final String path;

    public DbxPath(String path) {
        this.path = path.startsWith("/") ? path.substring(1) : path;
    }

    String relativePath() {
        return path;
    }
}
