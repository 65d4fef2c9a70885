/*
 * Keeps a guest guid in two places, app SharedPreferences and a file named "guid" in the app's
 * external storage, so either can restore it. saveGuid writes the preferences, then reads the file
 * and rewrites it only when the contents differ; getGuid prefers the preference value and falls
 * back to the file. Reading the file also refreshes localGuid, the stored guid without its last
 * three characters, which saveGuid uses to skip guids that contain it. Every call goes through
 * BaseActivity.getActivity(), which must return an activity when the class loads and at each call.
 */
package com.lanveria.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.lanveria.activity.BaseActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

public class LoginUtil {

    /**
     * Evaluated at class initialisation, so the activity must exist before any member is used;
     * below Q it is appended to the external cache directory.
     */
    private static final String dir = "lanveria" + File.separator + BaseActivity.getActivity().getPackageName() + File.separator;
    /**
     * Empty until getGuidFromFile reads a stored guid longer than three characters.
     */
    private static String localGuid = "";

    public static void saveGuid(String guid) {
        if (!TextUtils.isEmpty(guid)) {
            // Example: with "abcdef123" stored, localGuid is "abcdef", so saveGuid("abcdef456")
            // writes nothing while "zz9" is saved. Before any file read localGuid is empty and
            // every non-empty guid is saved.
            if (TextUtils.isEmpty(localGuid) || !guid.contains(localGuid)) {
                saveGuid2Pref(guid);
                //判断外部存储中保存的guid信息与当前信息是否相同
                String guid2 = getGuidFromFile();
                // The file already holds this guid, so only the preferences were updated.
                if (guid.equals(guid2)) {
                    return;
                }

                saveGuid2File(guid);
            }
        }
    }

    private static void saveGuid2File(String guid) {
        //将guid保存到外部存储空间
        FileOutputStream fos = null;
        try {

            File dir1;
            // These directory choices must match the ones in getGuidFromFile, or a saved guid can
            // no longer be found.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                dir1 = BaseActivity.getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            }else {
                dir1= new File(BaseActivity.getActivity().getExternalCacheDir(), dir);
            }
            // Shared storage unavailable: the guid stays in the preferences alone.
            if (dir1 == null) {
                return;
            }

            if (!dir1.exists()) {
                dir1.mkdirs();
            }

            //在文件夹中创建一个.nomedia文件，防止扫描出来
            File noMedia = new File(dir1, ".nomedia");
            if (!noMedia.exists()) {
                noMedia.createNewFile();
            }
            File file = new File(dir1, "guid");
            // Overwrites any earlier guid file, using the platform default charset that the reader
            // also uses.
            fos = new FileOutputStream(file);
            fos.write(guid.getBytes());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static String getGuid() {
        String pref_guid = getGuidFromPref();
        // Returns "" when neither the preferences nor the file hold a guid.
        if (TextUtils.isEmpty(pref_guid)) {
            //获取外部存储中的guid信息
            return getGuidFromFile();
        }

        return pref_guid;
    }

    private static String getGuidFromFile() {
        // Cleared first so a missing, unreadable or short file leaves no stale prefix behind.
        localGuid = "";
        FileInputStream is = null;
        ByteArrayOutputStream baos = null;
        String guid = "";
        try {
            File file ;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                file = new File(BaseActivity.getActivity().
                        getExternalFilesDir(Environment.DIRECTORY_PICTURES), "guid");
            }else {
                String sdDir = BaseActivity.getActivity().getExternalCacheDir() + File.separator + dir;
                file = new File(sdDir, "guid");
            }

            //读取Guid信息
            if (!file.exists()) {
                return "";
            }
            is = new FileInputStream(file);
            //将guid的byte转化为String
            baos = new ByteArrayOutputStream();
            int len = -1;
            byte[] buff = new byte[1024];
            while ((len = is.read(buff)) != -1) {
                baos.write(buff, 0, len);
            }
            is.close();
            baos.close();
            byte[] guidData = baos.toByteArray();
            // Decoded with the default charset, matching the getBytes call in saveGuid2File.
            guid = new String(guidData);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (baos != null) {
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        //将Guid末尾三位截掉得到本地guid前缀
        if (!TextUtils.isEmpty(guid) && guid.length() > 3) {
            // "abcdef123" gives "abcdef"; a guid of three characters or fewer leaves localGuid
            // empty.
            localGuid = guid.substring(0, guid.length() - 3);
        }
        return guid;
    }

    private static void saveGuid2Pref(String guid) {
        //保存到Pref文件中
        SharedPreferences sp = BaseActivity.getActivity().getSharedPreferences("BYGUIDPREF", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("key_guest_guid", guid);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // getGuidFromPref sees the new value immediately.
        editor.apply();
    }

    private static String getGuidFromPref() {
        SharedPreferences sp = BaseActivity.getActivity().getSharedPreferences("BYGUIDPREF", Context.MODE_PRIVATE);
        String guid_pref = "";
        try {
            // getString throws if the key holds a non-string value; the fallback then reads the
            // raw value and converts it with toString.
            guid_pref = sp.getString("key_guest_guid", "");
        } catch (Exception e) {
            e.printStackTrace();
            Map<String, ?> allMap = sp.getAll();
            guid_pref = allMap.get("key_guest_guid").toString();
        }
        return guid_pref;
    }
}
