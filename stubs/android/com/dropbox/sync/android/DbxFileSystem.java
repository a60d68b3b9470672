// Stand-in for the Dropbox Sync API's DbxFileSystem (com.dropbox.sync.android), which no registry
// serves. Files are real files under the app's own storage: rootFolder(context), that is
// <files dir>/dropbox/.
package com.dropbox.sync.android;

import android.content.Context;

import java.io.File;
import java.io.IOException;

public class DbxFileSystem {

    private final File root;

    private DbxFileSystem(File root) {
        this.root = root;
    }

    /**
     * The folder that holds the linked account's files, e.g. for tests to read them back.
     */
    public static File rootFolder(Context context) {
        return new File(context.getFilesDir(), "dropbox");
    }

    public static DbxFileSystem forAccount(DbxAccount account) {
        return new DbxFileSystem(rootFolder(account.getContext()));
    }

    private File fileFor(DbxPath path) {
        return new File(root, path.relativePath());
    }

    public boolean exists(DbxPath path) {
        return fileFor(path).exists();
    }

    public DbxFile open(DbxPath path) {
        return new DbxFile(fileFor(path));
    }

    public DbxFile create(DbxPath path) throws IOException {
        File file = fileFor(path);
        file.getParentFile().mkdirs();
        file.createNewFile();
        return new DbxFile(file);
    }
}
