// Stand-in for the Dropbox Sync API (not served by any registry here): a path in the Dropbox folder.
package com.dropbox.sync.android;

public class DbxPath {

    private final String path;

    public DbxPath(String path) {
        this.path = path;
    }

    public String getName() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    @Override
    public String toString() {
        return path;
    }
}
