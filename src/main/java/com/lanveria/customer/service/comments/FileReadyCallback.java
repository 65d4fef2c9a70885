/*
 * Receives the local File that FileFetcher produces for a picked image uri on Android Q and above.
 * It then hands that file, with the same uri, to the fragment's uploadImage on the UI thread
 * through a FileReadyRunnable.
 */
package com.lanveria.customer.service.comments;

import android.app.Activity;
import android.net.Uri;

import com.lanveria.customer.service.utils.FileFetcher;

import java.io.File;

class FileReadyCallback implements FileFetcher.FileCallback {
    final LanveriaKefuCommentsViewPagerFragment fragment;
    final Uri uri;

    FileReadyCallback(LanveriaKefuCommentsViewPagerFragment fragment, Uri uri) {
        this.fragment = fragment;
        this.uri = uri;
    }

    @Override
    public void onFileFetched(final File file) {
        // The screen may have been left while the file was fetched.
        Activity activity = fragment.getActivity();
        if (activity != null)
            activity.runOnUiThread(new FileReadyRunnable(this, file));
    }
}
