// Stand-in for the Dropbox Sync API (not served by any registry here): a linked account, which is
// only the local folder that stands for its Dropbox files.
package com.dropbox.sync.android;

import java.io.File;

public class DbxAccount {

    final File folder;

    DbxAccount(File folder) {
        this.folder = folder;
    }
}
