/*
 * Gives subclasses a blocking TCP connection. openSocket connects and caches the socket and its
 * streams, write and readBytes move bytes through them, and closeSocket shuts both directions,
 * closes everything and nulls the fields. A flag word guarded by syncFlag records states such as
 * needing a connection, a timeout or being open. The read counters are shared fields, so
 * concurrent reads would overwrite each other's progress.
 */
package com.lanveria.entity.voice.socket.base;

import android.util.Log;

import com.lanveria.texaspoker.LanveriaApp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.NoRouteToHostException;
import java.net.PortUnreachableException;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * SOCKET基础类
 */
public class SocketBase {

	public static final int FLAG_NEED_CONNECT = 0x01;
	public static final int FLAG_SET_TIMEOUT = 0x02;
	public static final int FLAG_OPEN = 0x100;

	/**
	 * A zero-length array used only as the lock; flag is read and written only inside blocks
	 * synchronized on it.
	 */
	private byte[] syncFlag = new byte[0]; // 用于锁的控制
	private volatile Socket socket;
	private volatile InputStream inStream;
	private volatile OutputStream outStream;

	// 增加一位
	protected void addFlag(int iflag) {
		synchronized (syncFlag) {
			flag |= iflag;
		}
	}

	// 取消一位
	protected void removeFlag(int iflag) {
		synchronized (syncFlag) {
			flag &= ~iflag;
		}
	}

	// 测试一个标志位
	protected boolean testFlag(int iflag) {
		boolean ret;
		synchronized (syncFlag) {
			ret = (iflag & flag) > 0;
		}
		return ret;
	}

	// 清除所有标志位
	protected void clearFlag() {
		synchronized (syncFlag) {
			flag = 0x00;
		}
	}

	protected boolean canUse() {
		if (socket == null) {
			return false;
		}
		try {
			// If closeSocket nulls the field between the check and here, synchronizing on null
			// throws NullPointerException, which is caught and reported as unusable.
			synchronized (socket) {
				if (socket.isClosed() == true) {
					return false;
				} else if (socket.isConnected() == false) {
					return false;
				} else {
					return true;
				}
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return false;
	}

	protected void write(byte[] outbuf, int length) throws IOException {
		// outStream is set only by a successful openSocket and nulled by closeSocket, so calling
		// this before opening or after closing throws NullPointerException.
		outStream.write(outbuf, 0, length);
		outStream.flush();
	}

	protected void canUseRemote() throws IOException {
	}

	protected void setOpenSocketResultType(int url_type) {

	}

	protected void uploadOpenSocketFailed(String ip, int port, String result) {

	}

	// 创建外部的SOCKET连接
	protected boolean openSocket(String ip, int port, int timeout_ms, int crt_url_type) {
		if (LanveriaApp.getApplication().isDebug()) {
			Log.d("SocketBase", "openSocket " + ip + ":" + port);
		}
		String result = "";
		try {
			InetSocketAddress socAddr = new InetSocketAddress(ip, port);

			// The socket is stored before connect, so after a failed connect the field holds an
			// unconnected socket and canUse reports false.
			socket = new Socket();

			socket.connect(socAddr, timeout_ms);
			socket.setTcpNoDelay(true);

			socket.setSoLinger(false, 0); // 禁用SO_LINGER
			inStream = socket.getInputStream();
			outStream = socket.getOutputStream();
		} catch (UnknownHostException e) {
			result = e.getMessage();
		} catch (NoRouteToHostException e) {
			result = e.getMessage();
		} catch (PortUnreachableException e) {
			result = e.getMessage();
		} catch (ConnectException e) {
			result = e.getMessage();
		} catch (SocketException e) {
			result = e.getMessage();
		} catch (SocketTimeoutException e) {
			result = e.getMessage();
		} catch (IOException e) {
			result = e.getMessage();
		} catch (IllegalArgumentException e) {
			result = e.getMessage();
		}

		if (!"".equals(result)) {
			// Failures reach uploadOpenSocketFailed only when crt_url_type is positive; the base
			// version of that hook does nothing.
			if (crt_url_type > 0) {
				// 错误上报
				uploadOpenSocketFailed(ip, port, result);
			}
			return false;
		} else {
			return true;
		}
	}

	private int lengthRead;
	private int lengthSum;

	// 读取bytes, 返回1成功, 0为无输入流或超时, -1为出错
	protected int readBytes(byte[] outbuf, int off, int length, int timeoutMillis) {
		int retCode = 1;
		if (inStream == null) {
			return 0;
		} else {
			if (LanveriaApp.getApplication().isDebug()) {
				Log.d("ScoektBase", off + "-" + length);
			}
			try {
				lengthSum = 0;

				// One read may return fewer bytes, so this loops until exactly length bytes sit
				// from off onward; e.g. length 10 read as 6 then 4 ends with lengthSum 10.
				while (lengthSum != length) {
					if (LanveriaApp.getApplication().isDebug()) {
						Log.d("ScoektBase", "start:" + (off + lengthSum) + " length:" + (length - lengthSum));
					}
					lengthRead = inStream.read(outbuf, off + lengthSum, length - lengthSum);

					if (-1 == lengthRead) {
						if (LanveriaApp.getApplication().isDebug()) {
							Log.d("ScoektBase", "readBytes -1");
						}
						return -1;
					}

					lengthSum += lengthRead;
				}
				if (LanveriaApp.getApplication().isDebug()) {
					Log.d("ScoektBase", "readBytes " + length);
				}
				return retCode;
			} catch (SocketTimeoutException ste) {
				return 0;
			} catch (Exception e) {
				return -1; // 出错
			}
		}
	}

	private int flag;

	protected void closeSocket() {
		Log.d("ScoektBase", "closeSocket");
		// Each step has its own try, so one failing step does not stop the later closes and the
		// nulling of the fields.
		if (socket != null) {
			try {
				Log.d("ScoektBase", "shutdownInput");
				socket.shutdownInput();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				Log.d("ScoektBase", "shutdownOutput");
				socket.shutdownOutput();
			} catch (IOException e) {
				e.printStackTrace();
			}

			if (inStream != null) {
				try {
					Log.d("ScoektBase", "inStream close");
					inStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					inStream = null;
				}
			}
			if (outStream != null) {
				try {
					Log.d("ScoektBase", "outStream close");
					outStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					outStream = null;
				}
			}
			try {
				Log.d("ScoektBase", "sock close");
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				socket = null;
			}
		}
	}
}
