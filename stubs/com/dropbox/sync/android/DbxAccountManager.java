// Stand-in for the Dropbox Sync API (not served by any registry here). Sign-in is not rebuilt: an
// account counts as linked when the system property "dbx.folder" names a local folder, and that folder
// holds the files that would be in Dropbox.
package com.dropbox.sync.android;

import android.content.Context;

import java.io.File;

public class DbxAccountManager {

    public static DbxAccountManager getInstance(Context context, String appKey, String appSecret) {
        return new DbxAccountManager();
    }

    public boolean hasLinkedAccount() {
        return getLinkedAccount() != null;
    }

    public DbxAccount getLinkedAccount() {
        String folder = System.getProperty("dbx.folder", "");
        return folder.isEmpty() ? null : new DbxAccount(new File(folder));
    }
}
