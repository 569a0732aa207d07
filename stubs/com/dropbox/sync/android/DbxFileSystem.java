// Stand-in for the Dropbox Sync API (not served by any registry here): the files of a linked account,
// kept in its local folder.
package com.dropbox.sync.android;

import java.io.File;

public class DbxFileSystem {

    private final File folder;

    private DbxFileSystem(File folder) {
        this.folder = folder;
    }

    public static DbxFileSystem forAccount(DbxAccount account) throws DbxException.Unauthorized {
        if (account == null) {
            throw new DbxException.Unauthorized("no linked account");
        }
        account.folder.mkdirs();
        return new DbxFileSystem(account.folder);
    }

    // The local folder is always up to date, so there is no cache to limit.
    public void setMaxFileCacheSize(long size) {
    }

    public boolean exists(DbxPath path) throws DbxException {
        return file(path).exists();
    }

    public void delete(DbxPath path) throws DbxException {
        if (!file(path).delete()) {
            throw new DbxException("cannot delete " + path);
        }
    }

    public DbxFile create(DbxPath path) throws DbxException {
        if (file(path).exists()) {
            throw new DbxException(path + " exists");
        }
        return new DbxFile(file(path));
    }

    public DbxFile open(DbxPath path) throws DbxException {
        if (!file(path).exists()) {
            throw new DbxException(path + " not found");
        }
        return new DbxFile(file(path));
    }

    private File file(DbxPath path) {
        return new File(folder, path.toString());
    }
}
