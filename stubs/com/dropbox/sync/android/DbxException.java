// Stand-in for the Dropbox Sync API (not served by any registry here): the error of a failed call.
package com.dropbox.sync.android;

import java.io.IOException;

public class DbxException extends IOException {

    public DbxException(String message) {
        super(message);
    }

    // No account is linked, or its link was undone.
    public static class Unauthorized extends DbxException {
        public Unauthorized(String message) {
            super(message);
        }
    }
}
