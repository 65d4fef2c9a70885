package com.lanveria.customer.service.inform;

import android.app.Activity;
import android.net.Uri;

import com.lanveria.customer.service.utils.FileFetcher;

import java.io.File;

/**
 * FileFetcher result handler. It posts the upload to the UI thread because uploadImage shows a
 * dialog and changes views.
 */
class PickedImageCallback implements FileFetcher.FileCallback {
    final Uri uri;
    final LanveriaKefuInformViewPagerFragment fragment;

    PickedImageCallback(LanveriaKefuInformViewPagerFragment fragment,Uri uri){
        this.fragment = fragment;
        this.uri = uri;
    }

    @Override
    public void onFileFetched(File file) {
        // upload on the UI thread, unless the screen was left while the file was fetched
        Activity activity = fragment.getActivity();
        if (activity != null)
            activity.runOnUiThread(new PickedImageTask(this,file));
    }
}
