/*
 * Extracts a zip archive named in a JSON argument into a target directory and reports back to Lua
 * through LuaCallManager.callLua. The report has "result" (1 or 0) and "name". Invalid JSON or an
 * empty srcFile returns with no callback at all.
 */
package com.lanveria.utils;

import android.text.TextUtils;

import com.lanveria.context.ContextManager;
import com.lanveria.entity.luaManager.LuaCallManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class ZipUtil {

    public static void unZipFile(int luaFunc,String strJson) {
        String srcFile = "";
        String desFile = "";
        String strName = "";
        try {
             JSONObject jsonObject = new JSONObject(strJson);
             srcFile = jsonObject.optString("srcFile");
             desFile = jsonObject.optString("desFile");
             strName = jsonObject.optString("name");
        }catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        // An empty desFile defaults to the app's internal files directory.
        if(desFile.equals("")){
            desFile = ContextManager.getInstance().getContext().getFilesDir().getAbsolutePath();
        }

        // No callback is sent here, so the Lua side gets no reply for an empty source path.
        if ("".equals(srcFile)) {
            return;
        }

        InputStream inputStream = null;
        BufferedOutputStream outputStream = null;
        int result = 1;
        try {
            // The archive is opened twice: the ZipInputStream walks the entries in order, and the
            // ZipFile supplies each entry's bytes.
            ZipFile zipFile = new ZipFile(srcFile);
            ZipInputStream inZip = new ZipInputStream(new FileInputStream(srcFile));
            ZipEntry zipEntry;
            while ((zipEntry = inZip.getNextEntry()) != null) {
                if (!zipEntry.isDirectory()) {
                    String szName = zipEntry.getName();
                    // A non-empty name renames entries. Any .png becomes name+".png", and others
                    // become name plus their base filename, e.g. "hero" with "a/b/skin.json" gives
                    // "heroskin.json". Several .png entries all map to one file, so each later one
                    // overwrites the earlier.
                    if (!TextUtils.isEmpty(strName)) {
                        int id = szName.lastIndexOf("/") + 1;
                        if (szName.endsWith(".png"))
                            szName = strName + ".png";
                        else
                            szName = strName + szName.substring(id);
                    }
                    File file = new File(desFile, szName);
                    // skip entries that would land outside the target directory
                    if (!file.getCanonicalPath().startsWith(new File(desFile).getCanonicalPath() + File.separator)) {
                        continue;
                    }
                    inputStream = new BufferedInputStream(zipFile.getInputStream(zipEntry));
                    // Nested entry paths need their parent directories created before the file is
                    // opened.
                    file.getParentFile().mkdirs();
                    outputStream = new BufferedOutputStream(new FileOutputStream(file));
                    int b;
                    // Copies one byte at a time, with both buffered streams absorbing the per-call
                    // cost.
                    while ((b = inputStream.read()) != -1) {
                        outputStream.write(b);
                    }
                    outputStream.flush();
                    inputStream.close();
                    outputStream.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure reports 0, and entries already written before the failure stay on disk.
            result = 0;
        }
        JSONObject jsonRest = new JSONObject();
        try {
            jsonRest.put("result", result);
            jsonRest.put("name", strName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LuaCallManager.callLua(luaFunc, jsonRest.toString());
    }

}
