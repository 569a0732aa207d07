// Stand-in for the Dropbox Sync API (not served by any registry here): one file of the local folder
// that stands for Dropbox.
package com.dropbox.sync.android;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

public class DbxFile {

    private final File file;

    DbxFile(File file) {
        this.file = file;
    }

    // The local copy is the newest one.
    public boolean update() throws DbxException {
        return false;
    }

    public FileInputStream getReadStream() throws IOException {
        return new FileInputStream(file);
    }

    public void writeFromExistingFile(File source, boolean shouldSteal) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            Files.copy(source.toPath(), out);
        }
        if (shouldSteal) {
            source.delete();
        }
    }

    public void close() {
    }
}
