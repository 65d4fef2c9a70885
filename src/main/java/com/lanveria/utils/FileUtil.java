/*
 * Writes bitmaps and copies files into storage. saveImage stores a PNG under Constants.IMAGE_DIR
 * through saveBitmap, which checks its input, replaces any existing file and compresses into it
 * while holding a shared lock. saveToStorage copies a file through channels and returns the new
 * path, or "" on failure.
 */
package com.lanveria.utils;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.lanveria.entity.Constants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class FileUtil {

    /**
     * An empty array used only as the monitor that keeps saveBitmap calls from running at the same
     * time.
     */
    private static final byte[] sync = new byte[0];

    public static String saveImage(Bitmap bitmap, String image_name) {
        String image_path = Constants.IMAGE_DIR;
        boolean saved = saveBitmap(image_path, image_name, bitmap);
        if (saved) {
            // The path is built as IMAGE_DIR directly followed by the name and ".png", with no
            // separator added; null means the save failed.
            return image_path + image_name + ".png";
        } else {
            return null;
        }
    }

    public static String saveToStorage(String srcPath, String desPath, String fileName) {
        FileChannel inChannel = null;
        FileChannel outChannel = null;
        String outPath = "";
        try {
            File file = new File(srcPath);
            // An empty or null name keeps the source file's own name.
            if (TextUtils.isEmpty(fileName)) {
                fileName = file.getName();
            }
            //创建目标文件夹
            File dirFile = new File(desPath);
            dirFile.mkdirs();
            // desPath is joined to the name without a separator, so it must end with one:
            // "/data/out/" plus "a.png" gives "/data/out/a.png".
            outPath = desPath + fileName;
            inChannel = (new FileInputStream(file)).getChannel();
            outChannel = (new FileOutputStream(new File(outPath))).getChannel();
            // Requests the full source size, written from position 0 of the target.
            outChannel.transferFrom(inChannel, 0, inChannel.size());

            inChannel.close();
            outChannel.close();
            return outPath;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (inChannel != null) inChannel.close();
                if (outChannel != null) outChannel.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return "";
    }

    public static boolean saveBitmap(String path, String fileName, Bitmap bitmap) {
        return saveBitmap(path, fileName, bitmap, "PNG");
    }

    public static boolean saveBitmap(String path, String fileName, Bitmap bitmap, String type) {
        synchronized (sync) {
            if (path == null || path.length() == 0)
                return false;
            if (fileName == null || fileName.length() == 0)
                return false;
            if (bitmap == null)
                return false;
            if (bitmap.isRecycled())
                return false;
            // The file name always ends in .png whatever the type, and path and name are joined
            // with "/".
            String fn = path + "/" + fileName + ".png";
            // Removing an existing file first means the new image fully replaces it.
            deleteFile(fn);
            File f = new File(fn);
            try {
                f.createNewFile();
            } catch (IOException e) {
                e.toString();
                return false;
            }
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(f);
            } catch (FileNotFoundException e) {
                e.toString();
                return false;
            }
            // Any type other than "PNG" writes JPEG at quality 60; PNG is lossless, so its 100
            // only fills the parameter.
            if ("PNG".equals(type)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            } else {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 60, fos);
            }
            try {
                fos.flush();
                fos.close();
                // Returns true only after flush and close both succeed.
                return true;
            } catch (IOException e) {
                e.toString();
            } finally {
                try {
                    fos.close();
                } catch (Exception e) {
                    return false;
                }
            }
            try {
                fos.close();
            } catch (Exception e) {
                return false;
            }
            return false;
        }
    }

    public static boolean deleteFile(String path) {
        File file = new File(path);
        if (file.exists()) {
            // Returns false both when the file is absent and when delete fails.
            return file.delete();
        }
        return false;
    }
}
