/*
 * Holds the app package name and a cache directory path for images, both filled by init from
 * ContextManager's context, and hands out increasing request codes.
 */
package com.lanveria.entity;

import com.lanveria.context.ContextManager;

import java.io.File;

public class Constants {
    // 包名
    public static String PACKAGE_NAME = "";

    /**
     * 应用图片存放路径
     */
    public static String IMAGE_DIR = "";

    private static int REQUEST_CODE = 1000;


    public Constants() {
    }

    public static int getRequestCode() {
        // Post-increment: the first call returns 1000, the next 1001, and so on.
        return REQUEST_CODE++;
    }

    public static void init() {
        PACKAGE_NAME = ContextManager.getInstance().getContext().getApplicationInfo().packageName;
        // The trailing separator lets callers append a file name directly.
        IMAGE_DIR = ContextManager.getInstance().getContext().getCacheDir().getAbsolutePath() + File.separator;
    }
}
