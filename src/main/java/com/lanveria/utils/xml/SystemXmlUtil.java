/*
 * Downloads a gzip-compressed XML document from a URL given in JSON, converts it to JSON with
 * SAXJsonParser on a new thread, and returns the outcome to a Lua callback. xmlUrl and
 * luaResponseKey are instance fields: systemXmlToJson writes them, and parseXML reads them on the
 * worker thread. A second call on the same instance replaces them.
 */
package com.lanveria.utils.xml;

import com.lanveria.entity.luaManager.LuaCallManager;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.TreeMap;
import java.util.zip.GZIPInputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONException;
import org.json.JSONObject;

//传进来的是包含xml地址的json字符串
public class SystemXmlUtil {

    private String xmlUrl = "";

    private int luaResponseKey ;

    /**
     * If "url" is missing, xmlUrl keeps its earlier value (initially empty) and the thread still
     * runs. An empty URL then fails and produces an error callback.
     */
    public void systemXmlToJson(int luaFunc,String strJson){
        try {
            JSONObject jsonObject = new JSONObject(strJson);
            xmlUrl = jsonObject.getString("url");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        luaResponseKey = luaFunc;
        new Thread(){
            @Override
            public void run() {
                parseXML();
            }
        }.start();
    }

    private void parseXML() {
        String strJson = "";
        TreeMap<String, Object> treeMap = new TreeMap<>();
        try {
            URL url = new URL(xmlUrl);
            URLConnection urlconnection = url.openConnection();
            // A read timeout of 10000 ms is applied.
            urlconnection.setReadTimeout(10000);
            HttpURLConnection httpconnection = (HttpURLConnection) urlconnection;
            httpconnection.setDoInput(true);
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true);
            SAXParser newSAXParser = factory.newSAXParser();
            SAXJsonParser saxJsonParser = new SAXJsonParser();
            // The response body is read as gzip, so a plain XML body throws and takes the error
            // path.
            GZIPInputStream gzipInputStream = new GZIPInputStream(
                    httpconnection.getInputStream());
            newSAXParser.parse(gzipInputStream, saxJsonParser);
            String jsonStr = saxJsonParser.getJson().toString();

            treeMap.put("md5", "md5Str");
            treeMap.put("json_data", jsonStr);
            treeMap.put("result", 1);

            strJson = new JSONObject(treeMap).toString ();
            httpconnection.disconnect();
        }catch (Exception e){
            // The error payload has only an "error" key holding the exception text, with no
            // "result" field.
            treeMap.put("error", e.toString());
            strJson = new JSONObject(treeMap).toString ();
            e.printStackTrace();
        }finally {
            // The finally block sends the callback on the worker thread after both success and
            // failure.
            LuaCallManager.callLua(luaResponseKey, strJson);
        }
    }
}
