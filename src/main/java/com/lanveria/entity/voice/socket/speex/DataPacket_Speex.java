/*
 * A pooled packet buffer with a 15-byte header: marker bytes 0–1, command in 2–3, version in 4,
 * subversion in 5, body length in 6–9, a check byte in 10 and the sequence in 11–14. Writers call
 * writeBegin, write fields, then writeEnd, which fills in the length and runs BufferEncrypt over
 * the body. Readers get a parsed header, call readBegin to reverse the transform, read the fields,
 * then call readEnd. allocPacket and Recycle share one lock and the inUse flag.
 */
package com.lanveria.entity.voice.socket.speex;

import android.util.Log;

import com.lanveria.entity.file.ZipUtil;
import com.lanveria.entity.voice.socket.base.AbstractDataPacket;
import com.lanveria.entity.voice.socket.base.BufferEncrypt;
import com.lanveria.entity.voice.socket.base.TypeConvert;
import com.lanveria.texaspoker.LanveriaApp;

import java.util.ArrayList;

public class DataPacket_Speex extends AbstractDataPacket {

	public static final int HEADER_SIZE = 15;
	public static final String TAG = "DataPacket_Speex";
	public static final int SERVER_COMMAND_HEARTBEAT = 0x7001;
	public static final int CLIENT_COMMAND_HEARTBEAT =0X7002;
	public static final int CLIENT_COMMAND_LOGIN = 0x1001;
	public static final int CLIENT_COMMAND_LOGOUT = 0x1002;
	/**
	 * This is null, not an empty array, so readBytes returns null for an empty, oversized or
	 * unreadable field.
	 */
	public static final byte[] EMPTY_BYTE = null;
	/**
	 * The pool only grows; it keeps as many packets as were ever in use at once.
	 */
	private static ArrayList<DataPacket_Speex> list = new ArrayList<DataPacket_Speex>();
	


	private DataPacket_Speex() {
		super();
		BigEndian = false;
		reset();
	}

	private static byte[] sync = new byte[0];
	private boolean isBegin;

	public static DataPacket_Speex allocPacket() {
		// The first free packet is reset and reused; a new one is added only when all are in use.
		synchronized (sync) {
			for (int i = 0; i < list.size(); i++) {
				DataPacket_Speex temp = list.get(i);
				if (temp.inUse == false) {
					temp.reset();
					temp.inUse = true;
					return temp;
				}
			}
			DataPacket_Speex temp = new DataPacket_Speex();
			list.add(temp);
			temp.inUse = true;
			return temp;
		}
	}

	/**
	 * 回收数据包
	 */
	@Override
	public void Recycle() {
		// Holding the pool lock stops allocPacket from handing out a packet that is only half
		// reset.
		synchronized (sync) {
			reset();
		}
	}

	/**
	 * 重置数据包
	 */
	private void reset() {
		// Buffer bytes, cmd and seq keep their old values; writeBegin or a new header overwrites
		// them.
		position = 0;
		readLength = 0;
		inUse = false;
		EOP = false;
		isBegin = false;
	}

	
	/**
	 * 写入字节数组
	 * @param bytes
	 */
	public void writeBytes(byte[] bytes) {
		if (bytes == null) {
			return;
		}
		writeInt(bytes.length);
		int bodySize = bytes.length;
		if (position + bodySize > buffer.length) {
			realloc(bodySize);
		}
		System.arraycopy(bytes, 0, buffer, position, bytes.length);
		position += bytes.length;

	}


	/**
	 * 读取字节数组
	 * @return 字节数组
	 */
	public byte[] readBytes() {
		long len = readInt();
		// A length below 1 gives null. A length above 0x10000 also sets EOP and gives null, while
		// exactly 65536 is still read.
		if (len < 1) {
			Log.d("DataPacket_speex --> readBytes ","empty data");
			return EMPTY_BYTE;
		} else if (len > 0x10000) {
			EOP = true;
			return EMPTY_BYTE;
		}
		try {
			byte[] value = new byte[(int) len];
			int position_old = position;
			// position moves before the copy, so a failed copy still advances it, and EOP is set.
			position += len;
			System.arraycopy(buffer, position_old, value, 0, (int) len);
			return value;
		} catch (Exception ex) {
			ex.printStackTrace();
			EOP = true;
		}
		return EMPTY_BYTE;
	}
	
	/**
	 * 写开始标示
	 * @param cmd
	 * @param version
	 * @param subversion
	 */
	public void writeBegin(int cmd, int version, int subversion) {
		super.cmd = cmd;
		position = HEADER_SIZE;
		buffer[0] = 73;
		buffer[1] = 67;
		tc.short2byte(cmd, buffer, 2);
		tc.reverse2Byte(buffer, 2);
		buffer[4] = (byte) version;
		buffer[5] = (byte) subversion;
	}

	/**
	 * 写结束标示
	 */
	public void writeEnd() {
		// The body length is position minus 15, so a header-only packet records 0. Nothing may be
		// written after writeEnd, because it would fall outside both the length and the encrypted
		// range.
		tc.int2byte(position - HEADER_SIZE, buffer, 6);
		tc.reverse4Byte(buffer, 6);
		// Byte 10 is cleared before encryption and then holds EncryptBuffer's result. The sequence
		// bytes 11–14 lie outside the encrypted range, so writeSequence can come after writeEnd.
		buffer[10] = 0;
		int sum_mod = BufferEncrypt.EncryptBuffer(buffer, HEADER_SIZE,
				position, BufferEncrypt.m_SendByteMap);
		buffer[10] = (byte) sum_mod;
	}
	
	
	/**
	 * 写序列号
	 */
	@Override
	public void writeSequence(int seq) {
		this.seq = seq;
		tc.int2byte(this.seq, buffer, 11);
		tc.reverse4Byte(buffer, 11);
	}

	/**
	 * 读取开始，调用readBegin之后，接着从HEADER_SIZE处开始读
	 */
	public void readBegin() {
		// isBegin is set only by readZipBegin; otherwise each call runs the transform again over
		// the buffer.
		if (isBegin) {
			return;
		}
		BufferEncrypt.CrevasseBuffer(buffer, HEADER_SIZE, buffer.length,
				buffer[10], BufferEncrypt.m_RecvByteMap);

		position = HEADER_SIZE;
	}

	/**
	 * 解压包体后从HEADER_SIZE处开始读
	 */
	private void readZipBegin() {
		readBegin();
		isBegin = true;
		byte[] bodyZip = readnewString();
		if (bodyZip == null) {
			return;
		}
		byte[] body = ZipUtil.decodeZip(bodyZip);
		this.setReadLength(body.length + HEADER_SIZE);
		System.arraycopy(body, 0, buffer, HEADER_SIZE, body.length);
		position = HEADER_SIZE;
	}

	/**
	 * 读解析完后开始
	 */
	public boolean readEnd() {
		if (buffer.length < HEADER_SIZE) {
			return false;
		}
		byte packetVer = buffer[4];
		byte subPacketVer = buffer[5];
		if(LanveriaApp.getApplication().isDebug())
			 Log.d(TAG, "body length"+ "packetVer"+packetVer+"subPacketVer"+subPacketVer+"cmd"+super.cmd);
		// Only version 2, subversion 3 with command 0x4008 is changed: its body is gunzipped back
		// into the buffer, which grows if needed. Every other packet returns true unchanged.
		if (packetVer ==2 && subPacketVer == 3) {
			if(super.cmd == CMD_Speex.SERVER_COMMAND_TABLEINFO_RESPONSE){
				position = HEADER_SIZE;
				readBegin();
				byte[] bodyZip = readnewString();
				if(bodyZip == null){
					return false;
				}
				if(LanveriaApp.getApplication().isDebug())
					 Log.d(TAG, "解压前长度"+ bodyZip.length + "buffer length" + buffer.length);
				byte[] body = ZipUtil.decodeGZip(bodyZip);
				if(LanveriaApp.getApplication().isDebug())
					 Log.d(TAG, "解压后" + body.length );
				if (buffer.length < body.length + HEADER_SIZE) {
					realloc(body.length + HEADER_SIZE - buffer.length);
				}
				this.setReadLength(body.length + HEADER_SIZE);
				position = HEADER_SIZE;
				System.arraycopy(body, 0, buffer, HEADER_SIZE, body.length);
			}
		}
		return true;
	}
	
	/**
	 * 压缩包体后写回
	 */
	private void writeZipEnd() {
		if (position - HEADER_SIZE > 0) {
			byte[] body = new byte[position - HEADER_SIZE];
			System.arraycopy(buffer, HEADER_SIZE, body, 0, position
					- HEADER_SIZE);
			byte[] bodyZip = ZipUtil.encodeZip(body);
			position = HEADER_SIZE;
			writeNewString(bodyZip);
		}
	}
	@Override 
	public void parseHeader(byte[] data) {
		tc.reverse2Byte(data, 2);
		super.cmd = tc.byte2short(data, 2);
		tc.reverse4Byte(data, 11);
		seq = tc.byte2int(data, 11);
		setVersion(data[4]);
		setSubVersion(data[5]);
		tc.reverse4Byte(data, 6);
		bodyLength = tc.byte2int(data, 6);
		// A length outside 0 to 0x3FFFF leaves readLength unchanged, so 0x40000 (262144) is
		// rejected.
		if (bodyLength >= 0 && bodyLength < 0x40000) {
			setReadLength(bodyLength + HEADER_SIZE);
		}
	}



	public TypeConvert tc = new TypeConvert();;

	@Override
	public int getHeaderLength(){
		return HEADER_SIZE;
	}
	@Override
	public int getBodyLength() {
		return bodyLength;
	}

	@Override
	public boolean isClientLoginCommand() {
		return super.cmd == CLIENT_COMMAND_LOGIN;
	}

	@Override
	public boolean isClientLogoutCommand() {
		return super.cmd == CLIENT_COMMAND_LOGOUT;
	}

	@Override
	public boolean isServerLoginSuccessCommand() {
		return super.cmd == CMD_Speex.SERVER_COMMAND_LOGIN_SUCCESS;
	}

	@Override
	public AbstractDataPacket writeHeartPacket() {
		// The heartbeat uses versions 2/1 and an empty body.
		writeBegin(CLIENT_COMMAND_HEARTBEAT, 2, 1);
		writeEnd();
		return this;
	}

	@Override
	public boolean isClientHeartCommand() {
		return super.cmd == CLIENT_COMMAND_HEARTBEAT;
	}

	@Override
	public boolean isServerHeartCommand() {
		return super.cmd == SERVER_COMMAND_HEARTBEAT;
	}

	@Override
	public void decodePacket() {
		readEnd();
	}

}
