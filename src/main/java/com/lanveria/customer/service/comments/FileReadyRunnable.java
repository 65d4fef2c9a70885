/*
 * Runs on the UI thread and passes the fetched file, with the uri kept in its FileReadyCallback,
 * to the fragment's uploadImage.
 */
package com.lanveria.customer.service.comments;

import java.io.File;

class FileReadyRunnable implements Runnable {
    final FileReadyCallback callback;
    final File file;

    FileReadyRunnable(FileReadyCallback callback, File file) {
        this.callback = callback;
        this.file = file;
    }

    @Override
    public void run() {
        callback.fragment.uploadImage(callback.uri, file);
    }
}
