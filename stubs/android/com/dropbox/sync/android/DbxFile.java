// Stand-in for the Dropbox Sync API's DbxFile (com.dropbox.sync.android), which no registry
// serves: a real file under DbxFileSystem.rootFolder.
package com.dropbox.sync.android;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class DbxFile {

    private final File file;

    DbxFile(File file) {
        this.file = file;
    }

    /**
     * Replaces the file's content with what is written to the stream.
     */
    public FileOutputStream getWriteStream() throws IOException {
        return new FileOutputStream(file);
    }

    public void close() {
    }
}
