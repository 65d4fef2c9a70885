/*
 * Updates the shared SystemInfo connection fields from named packets, but only while
 * UtilTool.isBackground() returns true. For a "room" or "ccGate" name with non-null data, a single
 * byte whose hex is "30" sets gameSocketStatus to 1. Any other matching packet changes nothing.
 * Every other packet resets the status to 0, and also records lastSocketTime in epoch seconds if
 * it has at least 13 bytes.
 */
package com.lanveria.made;

import android.util.Log;

import com.lanveria.entity.common.utils.UtilTool;
import com.lanveria.entity.sysInfo.SystemInfo;

public class AppSocket {
	public static void OnPacket(String name, byte[] receivedBytes) {
		Log.d("lua", "AppSocket.onPacket");
		if (!UtilTool.isBackground())
			return;
		
		// 网络状态检测
		if( name != null && (name.contains("room") || name.contains("ccGate")) && receivedBytes != null )
		{
			Log.d("lua", "AppSocket.onPacket name = "+name+", data = "+receivedBytes.toString());
			if( receivedBytes.length==1 )
			{
				String head = byteArrayToHexStr(receivedBytes);
				if( head.equals("30") )
				{
					Log.d("lua", "AppSocket.onPacket socket close");
					SystemInfo.gameSocketStatus = 1;
				}
			}
		}
		else
		{
			Log.d("lua", "AppSocket.onPacket cmd com");
			
			if( receivedBytes != null && receivedBytes.length >= 13 )
			{
				SystemInfo.lastSocketTime = System.currentTimeMillis()/1000;
			}
			SystemInfo.gameSocketStatus = 0;

		}
	}
	
	/**
	 * Each byte becomes two lowercase hex digits, high nibble first; for example, {0x30} gives
	 * "30".
	 */
	private static String byteArrayToHexStr(byte[] byteArray) {
        char[] hexArray = "0123456789abcdef".toCharArray();
        char[] hexChars = new char[byteArray.length * 2];
        for (int j = 0; j < byteArray.length; j++) {
            int v = byteArray[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }
}
