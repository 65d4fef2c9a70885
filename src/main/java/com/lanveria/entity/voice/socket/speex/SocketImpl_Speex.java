package com.lanveria.entity.voice.socket.speex;

import com.lanveria.entity.voice.socket.base.AbstractDataPacket;
import com.lanveria.entity.voice.socket.base.SocketImpl;

/**
 * Speex voice socket with no login-timeout check. It reconnects up to 3 times, 5 s apart. It
 * checks the heartbeat every 15 s and treats 20 s without one as idle.
 */
public class SocketImpl_Speex extends SocketImpl {

    public SocketImpl_Speex() {
        super();
        needLoginTimeOutCheck = false;// 是否使用登录超时检测
        isServerStartHeart = false;// 连接成功时服务端主动发协议作为心跳
        useAnyPacketCheckConnect = false;// 使用任意包来判断wait none状态
        WAITNONE_TIMEOUT_MILLIS = 8 * 1000;// ms 登录等待状态超时的时间。
        SOCKET_TIMEOUT_MILLIS = 0;// ms socket读取超时时间,0则不设置
        READ_SLEEP_MILLIS = 500;// ms 读取睡眠时间
        SOCKET_RECONNECT_MILLIS = 5000;// ms 自动重连间隔时间
        SOCKET_RECONNECT_MAX = 3;// 自动重连次数
        SOCKET_HEART_MILLIS = 1000 * 15;// ms 多久检测一次连接心跳
        SOCKET_IDLE_MILLIS = 1000 * 20;// ms 多久无心跳重连
        SOCKET_IDLE_MAX = 3;// socket无心跳重连次数
    }

    @Override
    protected AbstractDataPacket createPacket() {
        return AbstractDataPacket.allocPacket(2);
    }

}
