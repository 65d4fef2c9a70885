/*
 * Runs one client socket connection on a background handler thread: open, close and sendCmd only
 * post messages to SocketHandler, whose handleMessage calls the onMsg methods that connect, write,
 * send heartbeats and check for idleness. A separate ReadThread loops over read(), which reads a
 * header and then a body, hands each packet to the OnSocketEvent listener and, on a broken stream,
 * sets FLAG_NEED_CONNECT and posts MSG_RECONNECT rather than reconnecting itself. Connect attempts
 * are retried up to SOCKET_RECONNECT_MAX times, with a sleep between them. Heartbeats and idle
 * checks are chained as delayed messages: a written heartbeat arms the idle timer, and a heartbeat
 * from the server disarms it and schedules the next one. The two threads share the flags, idleNum,
 * closePatch, isDontReconn and the event reference.
 */
package com.lanveria.entity.voice.socket.base;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.lanveria.entity.common.utils.APNUtil;
import com.lanveria.entity.voice.socket.speex.CmdSender_Speex;
import com.lanveria.entity.voice.socket.speex.SpeexInfo;
import com.lanveria.texaspoker.LanveriaApp;

import java.io.IOException;

/**
 * Socket primitives such as openSocket, closeSocket, readBytes, write, canUse and the flag helpers
 * come from SocketBase; this class only decides when to call them and from which thread.
 */
public class SocketImpl extends SocketBase{
    private static final String TAG = "SocketImpl";

    /**
     * Passed to onConnectivity after a successful connect. Other values sent there are 0 when data
     * arrives, NETWORK_RECONNECT after a failed attempt, and the running idle count from
     * onMsgIdle.
     */
    public static final int NETWORK_IGNORE = -1;
    public static final int NETWORK_RECONNECT = -2;

    /********************************************************************/

    private String Ip = null;
    private int Port = 0;

    /**
     * Can be set to null by close() from any thread while the handler and reader threads are still
     * using it.
     */
    protected OnSocketEvent event = null;
    /**
     * Both are created lazily by sendInit, and again whenever the old thread has ended, for
     * example after onMsgClose quits it.
     */
    private SocketHandler shandler = null;
    private HandlerThread sHandlerThread = null;

    /**
     * 0 until the first connect attempt ends, then 1 on success or 2 on failure. It is never
     * reset, so onFailed(-2) fires at most once for each instance.
     */
    private int firstOpen = 0;
    /**
     * Set to 1 by onMsgClose and back to 0 by onMsgOpen; while it is 1, read() stops handing
     * packets to the listener.
     */
    private int closePatch = 0;
    /**
     * Set when the server sends a disconnect command, so that a -1 header read does not start a
     * reconnect before the close runs. onMsgClose resets it.
     */
    private boolean isDontReconn = false;
    /**
     * When true, outgoing login and logout commands start the login-wait and delayed-close timers.
     */
    protected boolean needLoginTimeOutCheck = true;
    /**
     * When true, the client does not start heartbeats after connecting; each server heartbeat is
     * answered at once.
     */
    protected boolean isServerStartHeart = false;
    /**
     * When true, every written or received packet restarts the idle timer, not just heartbeats.
     */
    protected boolean useAnyPacketCheckConnect = false;

    public int WAITNONE_TIMEOUT_MILLIS = 8000;						// 等待网络连接
    public int SOCKET_TIMEOUT_MILLIS = 0;					// 网络读取超时时间
    public int READ_SLEEP_MILLIS = 500;
    public int SOCKET_RECONNECT_MILLIS = 5000;						// 网络重连间隔
    /**
     * With 3, attempts run at reconnectNum 0, 1 and 2; the MSG_CONNECT that finds 3 reports
     * onFailed(1) instead of trying again.
     */
    public int SOCKET_RECONNECT_MAX = 3;							// 网络重连最大尝试次数
    public int SOCKET_HEART_MILLIS = 10000;							// 心跳包发送间隔
    /**
     * The idle message fires every 8000 ms with no server heartbeat; at the fourth one, about 32
     * s, onMsgIdle reports onFailed(-3) and reconnects.
     */
    public int SOCKET_IDLE_MILLIS = 8000; 							// 空闲检测间隔
    public int SOCKET_IDLE_MAX = 4; 							// 空闲检测最大次数

    /********************************************************************/

    protected int readErrorNum = 0;// 读取socket失败累计次数
    protected boolean connectFlag = true;//true为首次连接，false为后续重连
    /**
     * Passed to setOpenSocketResultType on each read failure; no shown code changes it.
     */
    private int resultType = 3;

    /**
     * Stamped into each outgoing packet by onMsgWrite; reset at every connect attempt.
     */
    private int sequence;
    private ReadThread readThread;

    protected int reconnectNum = 0;
    /**
     * Written by both the reader and the handler thread.
     */
    protected volatile int idleNum = 0;
    public static boolean hasLogined = false;

    /**
     * onServerPacket and onConnectivity(0) are called on the reader thread; the connect, failure
     * and idle callbacks run on the handler thread. onFailed codes used here: -2 first connect
     * failed, 1 retries used up, -3 idle timeout, 3 delayed logout close.
     */
    public interface OnSocketEvent
    {
        public void onServerPacket(int cmd, AbstractDataPacket packet);
        public void onConnected();
        public void onReconnect(int num);
        public void onFailed(int type);
        public void onConnectivity(int status);
    }

    /**
     * No handler thread exists yet; the first open, close or sendCmd creates it.
     */
    public SocketImpl()
    {
        super();
        clearFlag();
    }

    /********************************************************************/

    public void open(final String ip,final int port)
    {
        Log.d(TAG, "open ip = " + ip + ",port = " + port);
        // The address is kept for every reconnect, but onMsgConnect replaces it with the SpeexInfo
        // address when the listener is a CmdSender_Speex.
        this.Ip = ip;
        this.Port = port;

        sendInit();
        sendOpen();
    }

    public void close()
    {
        Log.d(TAG, "close");
        // Dropping the listener first stops callbacks from both threads before the close message
        // runs.
        setSocketEvent(null);

        sendInit();
        // The flags are cleared on the caller's thread right away, so queued writes, heartbeats
        // and idle checks see no FLAG_OPEN and return early.
        clearFlag();
        shandler.removeMessages(SocketHandler.MSG_IDLE);
        shandler.removeMessages(SocketHandler.MSG_CONNECT);
        shandler.removeMessages(SocketHandler.MSG_RECONNECT);
        reconnectNum = 0;
        idleNum = 0;
        sendClose(0);
    }

    /**
     * Stays set until clearFlag runs in open or close; while set, onMsgConnect drops connect
     * requests.
     */
    public void setLogoutTimeout()
    {
        addFlag(FLAG_SET_TIMEOUT);
    }

    private void waitNoneLogout() {
        Log.d(TAG, "waitNoneLogout");
        sendInit();
        // Removing pending connects and idle checks keeps the link from reconnecting or timing out
        // during the logout grace period.
        shandler.removeMessages(SocketHandler.MSG_IDLE);
        shandler.removeMessages(SocketHandler.MSG_CONNECT);
        shandler.removeMessages(SocketHandler.MSG_RECONNECT);
        // The delayed MSG_CLOSE carries flag 1, so when it runs the listener gets onFailed(3):
        // 8000 ms on broadband, 16000 ms otherwise.
        if (APNUtil.IsBroadband(LanveriaApp.getApplication())) {
            sendClose(WAITNONE_TIMEOUT_MILLIS);
        }else{
            sendClose(WAITNONE_TIMEOUT_MILLIS*2);
            Log.d(TAG, "wait double");
        }
    }

    private void waitNoneLogin() {
        Log.d(TAG, "waitNoneLogin");
        sendInit();
        // Fires after 8000 + 2000 = 10000 ms unless read() sees a login-success packet first;
        // onMsgWaitLogin only logs.
        sendWaitLogin(WAITNONE_TIMEOUT_MILLIS);
    }

    /********************************************************************/

    public void sendCmd(AbstractDataPacket packet)
    {
        // Callable from any thread. Only onMsgWrite writes to the socket, and it runs on the
        // handler thread, so writes never overlap.
        Log.d(TAG, "sendCmd cmd = " + Integer.toHexString(packet.getCmd()));
        sendInit();
        sendWrite(packet);
    }

    /********************************************************************/

    public void setSocketEvent(OnSocketEvent event)
    {
        this.event = event;
    }

    /**
     * Mode 0 sets the counter to 0 and returns 0. Mode 1 returns the current value and then adds
     * one, giving 0, 1, 2 for the first three packets. Any other mode returns -1 and changes
     * nothing.
     */
    public int updateSequence(int mode)
    {
        final int CLR_SEQUENCE = 0x00;
        final int ADD_SEQUENCE = 0x01;

        int result = -1;
        switch (mode)
        {
            case CLR_SEQUENCE:
                sequence = 0;
                result = sequence;
                break;
            case ADD_SEQUENCE:
                result = sequence++;
                break;
            default:
                break;
        }

        return result;
    }

    /********************************************************************/

    private void onMsgOpen()
    {
        // FLAG_OPEN marks the socket as opened. A second open is ignored until a close clears the
        // flags.
        if (testFlag(FLAG_OPEN)) return;

        // Drops any socket and reader left from an earlier session before the flags are reset.
        closeSocket();
        stopReadThread();

        clearFlag();
        addFlag(FLAG_OPEN);
        addFlag(FLAG_NEED_CONNECT);
        // Lets read() deliver packets again after an earlier close.
        closePatch = 0;

        reconnectNum = 0;
        idleNum = 0;
        // The real connect runs later as its own MSG_CONNECT message.
        sendConnect();
    }

    /**
     * Flag 1 comes from the delayed logout close and flag 0 from close(); only flag 1 reports
     * onFailed(3).
     */
    @SuppressLint("NewApi")
    private void onMsgClose(int flag)
    {
        if (1 == flag) {
            Log.d(TAG, "close Flag 1");
        } else {
            Log.d(TAG, "close Flag 0");
        }

        if (null != this.readThread) {
            // Interrupts the reader before closeSocket and stopReadThread end its loop.
            this.readThread.interrupt();
        }

        // Set before the socket closes, so a read already in progress does not deliver its packet.
        closePatch = 1;

        closeSocket();
        stopReadThread();
        clearFlag();
        this.isDontReconn = false;

        if (null != event && 1 == flag)
        {
            Log.d(TAG, "onLogoutTimeout failed type = " + 3);
            event.onFailed(3);
        }

        // The thread stays for an open() that came after close(); otherwise it ends here and
        // sendInit starts a new one.
        if (this.sHandlerThread != null && !this.sHandlerThread.isInterrupted()
                && !this.shandler.hasMessages(SocketHandler.MSG_OPEN)) {
            this.sHandlerThread.quit();
        }
    }

    /**
     * One connect attempt. Success starts heartbeats and the reader. Failure sleeps and posts the
     * next attempt, and the attempt that finds the count at the maximum reports failure and stops.
     */
    protected void onMsgConnect()
    {
        if (!testFlag(FLAG_OPEN) || !testFlag(FLAG_NEED_CONNECT))
        {
            Log.d(TAG, "onMsgConnect check reconnect");
            return;
        }

        // After setLogoutTimeout, a pending connect is dropped: FLAG_NEED_CONNECT is cleared and
        // no socket is opened.
        if (testFlag(FLAG_SET_TIMEOUT))
        {
            reconnectNum = 0;
            idleNum = 0;
            removeFlag(FLAG_NEED_CONNECT);
            Log.d(TAG, "onMsgConnect need connect but set timeout");
            return;
        }

        if (reconnectNum < SOCKET_RECONNECT_MAX)
        {
            // Each attempt starts from a closed socket and no reader, so a reader from the
            // previous link cannot race the new one.
            closeSocket();
            stopReadThread();

            updateSequence(0);

            Log.d(TAG, "onMsgConnect connect try=" + String.valueOf(reconnectNum));
            if (event != null && event instanceof CmdSender_Speex) {
                this.Ip = SpeexInfo.getIp();
                this.Port = SpeexInfo.getPort();
            }
            // Passes the 5000 ms reconnect interval and the attempt number to the base class's
            // openSocket.
            if (openSocket(this.Ip, this.Port, SOCKET_RECONNECT_MILLIS, reconnectNum))
            {
                Log.d(TAG, "onMsgConnect OpenSocket success");
                // FLAG_NEED_CONNECT is cleared before onConnected, so packets the callback sends are
                // written directly instead of triggering another connect.
                removeFlag(FLAG_NEED_CONNECT);
                if (reconnectNum > 0 ) {
                    uploadSocketReconnetSuccess();//上传断线重连成功
                }
                reconnectNum = 0;
                idleNum = 0;

                if (0 == firstOpen)
                {
                    firstOpen = 1;
                }

                if (event != null)
                {
                    // Listener exceptions are caught so that the heartbeat and reader setup below
                    // still run.
                    try
                    {
                        event.onConnected();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }

                if (!isServerStartHeart)
                {
                    // The first client heartbeat goes out after 10000 ms; later ones are scheduled
                    // by read() when server heartbeats arrive.
                    sendHeart(SOCKET_HEART_MILLIS);
                }

                // Started after onConnected; stopReadThread above has cleared the old reference,
                // so a new reader is created.
                startReadThread();

                if (event != null)
                {
                    event.onConnectivity(NETWORK_IGNORE);
                }
                Log.d(TAG, "onMsgConnect socket connectivity open");
            }
            else
            {
                Log.d(TAG, "onMsgConnect OpenSocket failed");
                if (reconnectNum > 0 ) {
                    uploadSocketReconnetFailed();//上传断线重连失败
                }
                if (0 == firstOpen)
                {
                    // On the very first failure the count goes back to 0 and then to 1 below, so
                    // the full set of retries still follows.
                    firstOpen = 2;
                    reconnectNum = 0;
                    if (event != null)
                    {
                        Log.d(TAG, "onMsgConnect onFailed first");
                        try
                        {
                            event.onFailed(-2);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
                // With the maximum at 3, failures at 0, 1 and 2 bring the count to 3, and the next
                // MSG_CONNECT takes the branch below.
                reconnectNum++;
                if (event != null)
                {
                    try
                    {
                        event.onConnectivity(NETWORK_RECONNECT);
                        event.onReconnect(reconnectNum);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }

                Log.d(TAG, "onMsgConnect Sleep-->");
                try
                {
                    // Blocks the handler thread for the whole interval; writes, closes and idle
                    // messages queue behind it.
                    Thread.sleep(SOCKET_RECONNECT_MILLIS);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
                Log.d(TAG, "onMsgConnect <--Sleep");
                uploadSocketReconnetCount(reconnectNum);//上传断线重连次数
                // Posted to the back of the queue, so messages that arrived during the sleep run
                // before the next attempt.
                sendConnect();
            }
        }
        else if (reconnectNum == SOCKET_RECONNECT_MAX)
        {
            // FLAG_NEED_CONNECT stays set, so the next sendCmd posts a new MSG_CONNECT and starts
            // a fresh round from 0.
            reconnectNum = 0;
            // The packets waiting for this connect are dropped, so they start no new round.
            shandler.removeMessages(SocketHandler.MSG_WRITE);
            if (event != null)
            {
                Log.d(TAG, "onMsgConnect onFailed max");
                try
                {
                    event.onFailed(1);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Used for both reading and heartbeats; a subclass can override it to supply its own packet
     * format.
     */
    protected AbstractDataPacket createPacket()
    {
        return AbstractDataPacket.allocPacket(0);
    }

    private AbstractDataPacket createHeartPacket()
    {
        AbstractDataPacket packet = createPacket();
        packet.writeHeartPacket();
        return packet;
    }

    private void onMsgHeart()
    {
        // Skipped while closed or waiting for a connect; the next heartbeat is then scheduled only
        // by a successful connect or a server heartbeat.
        if (!testFlag(FLAG_OPEN) || testFlag(FLAG_NEED_CONNECT)) return;

        // Goes through MSG_WRITE, which stamps the sequence and then arms the idle timer.
        sendCmd(createHeartPacket());
    }

    private void onMsgWaitLogin() {
        if (null != event) {
            Log.d(TAG, "onMsgWaitLogin onFailed type = " + 2);
        }
    }

    /**
     * Each run counts one idle interval with no server heartbeat; the timer re-arms until
     * SOCKET_IDLE_MAX is reached.
     */
    private void onMsgIdle()
    {
        if (!testFlag(FLAG_OPEN) || testFlag(FLAG_NEED_CONNECT)) return;
        // Read once: close() may clear the event from another thread.
        final OnSocketEvent event = this.event;

        idleNum++;

        if (event != null)
        {
            event.onConnectivity(idleNum);
        }
        Log.d(TAG, "onMsgIdle socket connectivity idle " + idleNum);

        if (idleNum >= SOCKET_IDLE_MAX)
        {
            idleNum = 0;
            Log.d(TAG, "onMsgIdle socket reconnect idle timeout");
            if (event != null)
            {
                event.onFailed(-3);
            }
            // Stops reads and heartbeats until the reconnect has run.
            addFlag(FLAG_NEED_CONNECT);

            uploadSocketIdleTimeout();//上传长连接idle超时次数
            // MSG_RECONNECT runs the beforeConnect hook before the normal connect attempt.
            sendReConnect();
        }
        else
        {
            // If the base class still reports the socket usable, the timer just re-arms; otherwise
            // a connect is needed at once.
            if (canUse())
            {
                sendIdle();
            }
            else
            {
                Log.d(TAG, "onMsgIdle local socket failed");
                addFlag(FLAG_NEED_CONNECT);
                sendConnect();
            }
        }
    }

    private void onMsgWrite(AbstractDataPacket packet)
    {
        // The login and logout checks run before the FLAG_OPEN test, so the timers start even for
        // a packet that is then dropped.
        if (needLoginTimeOutCheck) {
            if (packet.isClientLogoutCommand())//登出命令：延时关闭连接
            {
                waitNoneLogout();
            }
            if (packet.isClientLoginCommand()) {//登录命令：启动登录超时检测
                waitNoneLogin();
            }
        }
        if (!testFlag(FLAG_OPEN)) return;

        // A connect is needed, so the same packet is posted again behind MSG_CONNECT and retried
        // once that connect has run. A connect already on its way is not doubled.
        if (testFlag(FLAG_NEED_CONNECT))
        {
            // Requeued each time the message is handled, so a write held back behind a connect is
            // tried again after each attempt until the link is up or onMsgConnect removes pending
            // writes.
            if (!shandler.hasMessages(SocketHandler.MSG_CONNECT)
                    && !shandler.hasMessages(SocketHandler.MSG_RECONNECT))
                sendConnect();
            sendCmd(packet);
        }
        else
        {
            if (canUse())
            {
                try
                {
                    // The sequence is taken only when the packet is really written, so numbers
                    // follow the order of writes.
                    packet.writeSequence(updateSequence(1));
                    write(packet.getBuffer(), packet.getLength());

                    if (packet.isClientHeartCommand()) {
                        sendIdle();
                    }
                    else if(useAnyPacketCheckConnect)
                    {
                        sendIdle();
                    }
                    // The packet is recycled only after a successful write.
                    packet.Recycle();
                }
                catch (IOException e)
                {
                    // The packet is not queued again; only a connect is requested.
                    addFlag(FLAG_NEED_CONNECT);
                    sendConnect();
                } catch (Throwable e) {
                    throw e;
                }
            }
            else
            {
                addFlag(FLAG_NEED_CONNECT);
                sendConnect();
            }
        }
    }

    /********************************************************************/

    private void sendInit()
    {
        // Runs before every message post, so the handler is never null when used, even after
        // onMsgClose has quit the old thread.
        if (null == this.shandler || !this.sHandlerThread.isAlive()) {
            sHandlerThread = new HandlerThread(
                    "SocketHandlerThread");
            sHandlerThread.setDaemon(true);
            sHandlerThread.start();
            this.shandler = new SocketHandler(sHandlerThread.getLooper());
        }
    }

    private void sendOpen()
    {
        this.shandler.sendMessage(this.shandler.obtainMessage(SocketHandler.MSG_OPEN));
    }

    private void sendClose(long delay)
    {
        // The flag travels as an Integer in msg.obj and is unboxed in handleMessage.
        if (0 == delay)this.shandler.sendMessage(this.shandler.obtainMessage(SocketHandler.MSG_CLOSE, 0));
        else this.shandler.sendMessageDelayed(this.shandler.obtainMessage(SocketHandler.MSG_CLOSE, 1), delay);
    }

    private void sendWaitLogin(long delay) {
        // Only one login-wait timer is pending at a time; a new login restarts it.
        this.shandler.removeMessages(SocketHandler.MSG_WAITLOGIN);
        this.shandler.sendMessageDelayed(
                this.shandler.obtainMessage(SocketHandler.MSG_WAITLOGIN, 0), delay + 2000);
    }

    protected void sendConnect()
    {
        this.shandler.sendMessage(this.shandler.obtainMessage(SocketHandler.MSG_CONNECT));
    }

    /**
     * Differs from sendConnect only in that the handler first calls the beforeConnect hook.
     */
    protected void sendReConnect()
    {
        this.shandler.sendMessage(this.shandler.obtainMessage(SocketHandler.MSG_RECONNECT));
    }

    private void sendWrite(AbstractDataPacket packet)
    {
        this.shandler.sendMessage(this.shandler.obtainMessage(SocketHandler.MSG_WRITE, packet));
    }

    private void sendIdle()
    {
        Log.d(TAG, "sendIdle");
        // Removing the pending check first keeps one idle timer, so each call pushes the deadline
        // 8000 ms ahead.
        this.shandler.removeMessages(SocketHandler.MSG_IDLE);
        this.shandler.sendMessageDelayed(this.shandler.obtainMessage(SocketHandler.MSG_IDLE), SOCKET_IDLE_MILLIS);
    }

    private void sendIdleClear()
    {
        Log.d(TAG, "sendIdleClear");
        shandler.removeMessages(SocketHandler.MSG_IDLE);
    }

    protected void sendHeart(long delay)
    {
        // A delay of 0 sends the heartbeat at once, which read() uses to answer server heartbeats.
        if (0 == delay)this.shandler.sendMessage(this.shandler.obtainMessage(SocketHandler.MSG_HEART));
        else this.shandler.sendMessageDelayed(this.shandler.obtainMessage(SocketHandler.MSG_HEART), delay);
    }

    /********************************************************************/
    private class SocketHandler extends Handler
    {
        /**
         * MSG_WRITE carries the packet in obj and MSG_CLOSE carries the Integer flag; the rest
         * carry nothing.
         */
        public static final int MSG_OPEN = 1;
        public static final int MSG_CLOSE = 2;
        public static final int MSG_CONNECT = 3;
        public static final int MSG_HEART = 5;
        public static final int MSG_IDLE = 6;
        public static final int MSG_WRITE = 4;
        public static final int MSG_WAITLOGIN = 7;
        public static final int MSG_RECONNECT = 8;

        public SocketHandler(Looper looper)
        {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case MSG_OPEN:onMsgOpen(); break;
                case MSG_CLOSE:
                    onMsgClose(((Integer)msg.obj).intValue());
                    break;
                case MSG_CONNECT:onMsgConnect();break;
                case MSG_WRITE:onMsgWrite((AbstractDataPacket)msg.obj);break;
                case MSG_HEART: onMsgHeart();break;
                case MSG_IDLE: onMsgIdle();break;
                case MSG_WAITLOGIN: onMsgWaitLogin();break;
                // Reconnects requested by read() and onMsgIdle go through here; plain MSG_CONNECT
                // skips the hook.
                case MSG_RECONNECT: {beforeConnect();onMsgConnect();break;}
                default:break;
            }
            super.handleMessage(msg);
        }
    }

    /********************************************************************/

    private boolean read()
    {
        Log.d(TAG, "read");

        // Returns at once while a connect is pending, so the reader loop keeps calling until
        // onMsgConnect stops this thread.
        if (testFlag(FLAG_NEED_CONNECT)) return false;

        if (!canUse())
        {
            Log.d(TAG, "canUse false");
            addFlag(FLAG_NEED_CONNECT);
            // The reconnect is posted to the handler thread; the reader never opens a socket
            // itself.
            sendReConnect();
            return false;
        }
        else
        {
            Log.d(TAG, "read canUse true");
        }

        AbstractDataPacket packet = createPacket();
        int headerlen = packet.getHeaderLength();
        byte[] header = new byte[headerlen];

        //read header
        int headerResult  = readBytes(header, 0, header.length, SocketImpl.this.SOCKET_TIMEOUT_MILLIS);
        if (0 == headerResult)
        {
            Log.d(TAG, "read header 0");
            return false;
        }
        else if (-1 == headerResult/*-1表示socket错误*/) {
            Log.d(TAG, "read header sendConnection");
            if (isDontReconn) {
                Log.d(TAG, "read -1, dontReconn");
                return false;
            }
            //1. 拨测结果上报
            readErrorNum++;
            setOpenSocketResultType(resultType);

            connectFlag = false;

            addFlag(FLAG_NEED_CONNECT);
            sendReConnect();
            return false;
        }

        packet.parseHeader(header);
        int cmd = packet.getCmd();
        int bodylen = packet.getBodyLength();
        Log.d(TAG, "read body length " + bodylen);
        // 256 << 10 is 262144 bytes; a negative or larger length means the stream can no longer be
        // framed, so it is dropped and reconnected.
        if (bodylen < 0 || bodylen >= (256<<10))
        {
            Log.d(TAG, "read body length error " + Integer.toString(bodylen));

            //1. 拨测结果上报
            readErrorNum++;
            setOpenSocketResultType(resultType);

            connectFlag = false;

            packet.Recycle();

            addFlag(FLAG_NEED_CONNECT);
            sendReConnect();
            return false;
        }

        //read body
        System.arraycopy(header, 0, packet.getBuffer(), 0, headerlen);
        // With an empty body, headerResult keeps the header's result, so the checks below pass.
        if (bodylen > 0) {
            headerResult = readBytes(packet.getBuffer(),
                    headerlen, bodylen, SocketImpl.this.SOCKET_TIMEOUT_MILLIS);
        }

        // Unlike a header timeout, a body timeout leaves the stream partly read, so it forces a
        // reconnect.
        if (0 == headerResult)
        {
            Log.d(TAG, "read body timeout");

            packet.Recycle();

            addFlag(FLAG_NEED_CONNECT);
            sendReConnect();
            return false;
        }
        else if (-1 == headerResult/*-1表示socket错误*/) {
            //1. 拨测结果上报
            Log.d(TAG, "read body error");
            readErrorNum++;
            setOpenSocketResultType(resultType);

            connectFlag = false;

            packet.Recycle();

            addFlag(FLAG_NEED_CONNECT);
            sendReConnect();
            return false;
        }

        //decrypt
        packet.decodePacket();
        // Read before the event handler recycles the packet for other threads.
        boolean isServerHeart = packet.isServerHeartCommand();

        if (event != null && closePatch == 0)
        {
            try
            {
                Log.d(TAG, "read onServerPacket cmd = " + Integer.toHexString(cmd));
                event.onServerPacket(cmd, packet);

            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        if (this.needLoginTimeOutCheck) {
            // A login success cancels the pending login-wait timer.
            if (packet.isServerLoginSuccessCommand())
            {
                shandler.removeMessages(SocketHandler.MSG_WAITLOGIN);
            }
        }

        if (isServerHeart)
        {
            // A server heartbeat proves the link is alive: the idle count resets, the next client
            // heartbeat is scheduled and the idle timer is cleared.
            idleNum = 0;
            if (this.isServerStartHeart)
            {
                sendHeart(0);
            }
            else
            {
                sendHeart(SOCKET_HEART_MILLIS);
            }

            sendIdleClear();
            if (event != null)
            {
                event.onConnectivity(0);
            }

            Log.d(TAG, "read socket connectivity read heart");
        }
        else if (useAnyPacketCheckConnect)
        {
            idleNum = 0;
            sendIdle();
            if (event != null)
            {
                event.onConnectivity(0);
            }
            Log.d(TAG, "read socket connectivity read useAnyPacketCheckConnect");
        }

        // Any packet read in full resets the idle count, even when it does not restart the idle
        // timer.
        idleNum = 0;

        if (packet.isServerDisconnectCommand()) {
            Log.d(TAG, "read isServerDisconnectCommand true");
            sendIdleClear();
            // Set before close() so that a -1 read, which the server's closing may cause, does not
            // start a reconnect; close() then queues MSG_CLOSE, which stops this reader.
            this.isDontReconn = true;
            close();
        }
        return true;
    }

    protected void startReadThread()
    {
        Log.d(TAG, "startReadThread");
        // Only one reader exists at a time; a new one is made only after stopReadThread has
        // cleared the reference.
        if (this.readThread == null)
        {
            Log.d(TAG, "new ReadThread");
            this.readThread = new ReadThread();
            this.readThread.setName("SocketReadThread");
            this.readThread.setDaemon(true);
            this.readThread.start();
        }
    }

    protected boolean stopReadThread()
    {
        Log.d(TAG, "stopReadThread");

        if (this.readThread == null)
        {
            return false;
        }
        else
        {
            this.readThread.kill();
            try
            {
                // Waits at most 2000 ms. The reference is cleared even if the thread is still
                // inside a read, so a new reader can start alongside it.
                this.readThread.join(2000);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
            finally
            {
                this.readThread = null;
            }
            return true;
        }
    }

    class ReadThread extends Thread
    {
        /**
         * Volatile so that kill() on the handler thread is seen here; the flag is checked only
         * between reads, so a read in progress finishes first.
         */
        private volatile boolean alive = true;
        public void kill()
        {
            this.alive = false;
        }
        @Override
        public void run()
        {
            while (this.alive)
            {
                read();
            }
        }
    }
    /**
     * Empty here; called on the handler thread only for MSG_RECONNECT, just before the connect
     * attempt.
     */
    protected void beforeConnect() {

    }

    // /////////////////////上传长连接相关///////////////////////////

    protected void uploadSocketIdleTimeout() {

    }

    /**
     * Empty hooks for subclasses. The count hook runs after each failed attempt's sleep, success
     * after a connect that needed retries, failure after a failed retry, and idle timeout when
     * onMsgIdle gives up.
     */
    protected void uploadSocketReconnetCount(int count) {

    }

    protected void uploadSocketReconnetSuccess() {

    }

    protected void uploadSocketReconnetFailed() {

    }
}
