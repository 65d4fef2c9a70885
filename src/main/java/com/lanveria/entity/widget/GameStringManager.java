/*
 * Parses initStr as JSON and passes its native_strs string to GameString.initString; a malformed
 * string or a missing key is caught and printed, and nothing is passed on.
 */
package com.lanveria.entity.widget;

import org.json.JSONObject;

/**
 * 初始化游戏多语言
 */
public class GameStringManager {


    /**
     * 初始化
     *
     * @param initStr
     */
    public void initString(String category, String initStr) {
        try {
            JSONObject jRoot = new JSONObject(initStr);
            GameString.initString(jRoot.getString("native_strs"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
