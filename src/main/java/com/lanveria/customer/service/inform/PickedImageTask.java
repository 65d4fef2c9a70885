package com.lanveria.customer.service.inform;

import java.io.File;

/**
 * Carries a fetched file back to the fragment so the upload starts from a Runnable posted to the
 * UI thread.
 */
class PickedImageTask implements Runnable {
    final File file;
    final PickedImageCallback callback;

    PickedImageTask(PickedImageCallback callback, File file){
        this.callback = callback;
        this.file = file;
    }
    @Override
    public void run() {
        callback.fragment.uploadImage(callback.uri,file);
    }
}
