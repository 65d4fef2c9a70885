/*
 * Opens a hidden text-input dialog configured from JSON, and lets any caller hide it later through
 * a static method. The dialog is kept in a static field shared by every instance, so each show
 * call replaces the reference and dismiss acts only on the most recent dialog.
 */
package com.lanveria.entity.utils;

import com.lanveria.activity.Game;
import com.lanveria.widget.HiddenEditDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class SoftInputUtil {

    private static HiddenEditDialog mEdit;

    public static int softInputHeight = 0;

    /**
     * @param jsonData {
     *            content : "输入框显示的内容", inputMode : 输入模式, inputFlag : 文本信息,
     *            inputReturnType : 键盘上返回键的类型, inputMaxLength : 字符的最大长度 }
     */
    public void showHiddenEditDialog(String callbackId, String jsonData) {
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            String content = jsonObject.optString("content");// 展现内容
            int inputMode = jsonObject.optInt("inputMode");// 输入模式
            int inputFlag = jsonObject.optInt("inputFlag");// 文本信息
            int inputReturnType = jsonObject.optInt("inputReturnType");// 返回类型
            // Missing numeric fields become 0 and missing content an empty string, so only
            // malformed JSON reaches the catch.
            int inputMaxLength = jsonObject.optInt("inputMaxLength");// 最大长度

            mEdit = new HiddenEditDialog(Game.mGame, content, inputMode, inputFlag, inputReturnType, inputMaxLength);
            mEdit.show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 隐藏输入框
     */
    public static void dismissHiddenEditDialog() {
        if (mEdit != null) {
            mEdit.hidden();
        }
    }

}
