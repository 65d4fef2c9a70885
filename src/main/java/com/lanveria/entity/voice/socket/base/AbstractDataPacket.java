/*
 * Holds one binary packet in a growable byte buffer and offers typed writes and reads over it;
 * subclasses supply the header, command checks and recycling. A single cursor, position, serves
 * both writing and reading. Writes grow the buffer, while reads are bounded by readLength, which
 * setReadLength sets. Multi-byte values go through TypeConvert and are reversed in place when
 * BigEndian is false. A read past the data logs the buffer as hex, sets EOP and returns zero,
 * empty or null instead of throwing. Scratch fields are shared, so calls on one packet must not
 * overlap.
 */
package com.lanveria.entity.voice.socket.base;

import android.util.Log;

import com.lanveria.entity.voice.socket.speex.DataPacket_Speex;
import com.lanveria.texaspoker.LanveriaApp;

import java.io.UnsupportedEncodingException;

public abstract class AbstractDataPacket {
    public static final int PACKET_INIT_SIZE = 8 * 1024; // 数据包初始化大小
    public static final int PACKET_EXTEND_SIZE = 1024; // 数据包扩充大小

    public static final int MAX_BODY_LENGTH = 256 * 1024; // 数据包支持的最大长度
    // 最大长度限制
    public static final int MAX_STRING_LENGTH = 64 * 1024;
    public static final String EMPTY_STRING = "";

    protected int bodyLength;
    /**
     * Next byte to write, or next byte to read once decoding starts. getLength returns it as the
     * written size.
     */
    protected int position;

    /**
     * Scratch values reused across methods; each holds its value only until the next call that
     * uses it.
     */
    protected short shortValue;
    protected int tempInt;
    protected long longValue;
    protected byte[] tempBytes;

    /**
     * Set by any read that would pass readLength; nothing in this class clears it.
     */
    protected boolean EOP;
    public TypeConvert tc = new TypeConvert();
    protected int seq;

    protected int cmd;

    private byte version;
    private byte subVersion;
    protected byte[] buffer = new byte[PACKET_INIT_SIZE];
    /**
     * Count of valid received bytes. Every read checks against this, not against buffer.length.
     */
    protected int readLength;
    protected boolean inUse;
    /**
     * When false, multi-byte values are reversed after conversion on write and before conversion
     * on read.
     */
    protected boolean BigEndian = true;

    public abstract boolean isServerHeartCommand();

    public abstract boolean isServerLoginSuccessCommand();

    public void writeSequence(int inc) {
    }

    public abstract boolean isClientHeartCommand();

    public abstract void decodePacket();

    /**
     * Grows the buffer when it cannot hold length bytes. With the initial 8192-byte buffer, a
     * length of 9000 needs 808 more; realloc rounds that up to 1024, giving 9216.
     */
    public void setReadLength(int length) {
        readLength = length;
        tempInt = readLength - buffer.length;
        if (tempInt > 0) {
            realloc(tempInt);
        }
    }

    /**
     * Opens size bytes at the front: existing bytes move right by size (System.arraycopy copes
     * with the overlap), and position grows by size. The front bytes are not cleared.
     */
    public void reservedHead(int size) {
        if (size < 1)
            return;
        if ((position + size) > buffer.length)
            realloc(size);
        System.arraycopy(buffer, 0, buffer, size, position);
        position += size;
    }

    public abstract boolean isClientLoginCommand();

    public abstract boolean isClientLogoutCommand();

    public boolean isServerDisconnectCommand() {
        return false;
    }

    public abstract int getHeaderLength();

    public abstract int getBodyLength();

    public int getLength() {
        return position;
    }

    public abstract AbstractDataPacket writeHeartPacket();

    public abstract void Recycle();

    /**
     * Grows capacity by the smallest multiple of PACKET_EXTEND_SIZE that is at least minimum; for
     * example, a minimum of 2500 adds 3072 bytes. Only the first position bytes are copied into
     * the new array.
     */
    protected void realloc(int minimum) {
        tempInt = PACKET_EXTEND_SIZE;
        while (tempInt < minimum) {
            tempInt += PACKET_EXTEND_SIZE;
        }
        tempBytes = new byte[(buffer.length + tempInt)];
        System.arraycopy(buffer, 0, tempBytes, 0, position);
        buffer = tempBytes;
        tempBytes = null;
    }

    public boolean isEOP() {
        return EOP;
    }

    /**
     * write functions
     */
    public void writeByte(byte b) {
        if ((position + 1) > buffer.length) {
            realloc(1);
        }
        buffer[position++] = b;
    }

    public void writeShort(short s) {
        if ((position + 2) > buffer.length) {
            realloc(2);
        }
        // When BigEndian is false, the two bytes just written are swapped in place.
        tc.short2byte(s, buffer, position);
        if (!BigEndian)
            tc.reverse2Byte(buffer, position);
        position += 2;
    }

    public void writeInt(int i) {
        if ((position + 4) > buffer.length) {
            realloc(4);
        }
        tc.int2byte(i, buffer, position);
        if (!BigEndian)
            tc.reverse4Byte(buffer, position);
        position += 4;
    }

    public void writeInt64(long l) {
        // The int cast keeps the low 32 bits, which are written first, and the high 32 bits
        // follow. 0x0000000100000002 is written as int 2, then int 1.
        writeInt((int) (l & 0xffffffff));
        writeInt((int) (l >>> 32));
    }

    public void writeString(String s) {
        tempBytes = null;
        try {
            if (s == null)
                tempBytes = EMPTY_STRING.getBytes("utf-8");
            else
                tempBytes = s.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return;
        }
        // The prefix counts a trailing zero byte. "ab" is written as int 3 followed by 'a', 'b',
        // 0, seven bytes in all; null is written as int 1 and a single 0.
        writeInt(tempBytes.length + 1);
        tempInt = tempBytes.length + 1;
        if ((position + tempInt) > buffer.length)
            realloc(tempInt);
        System.arraycopy(tempBytes, 0, buffer, position, tempBytes.length);
        position += tempBytes.length;
        buffer[position++] = 0;
    }

    /**
     * Writes the UTF-8 bytes only, with no length prefix and no terminator.
     */
    public void writeString2(String s) {
        tempBytes = null;
        try {
            if (s == null)
                tempBytes = EMPTY_STRING.getBytes("utf-8");
            else
                tempBytes = s.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return;
        }
        tempInt = tempBytes.length;
        if ((position + tempInt) > buffer.length)
            realloc(tempInt);
        System.arraycopy(tempBytes, 0, buffer, position, tempBytes.length);
        position += tempBytes.length;
    }

    public byte[] getBuffer() {
        return buffer;
    }

    /**
     * read functions
     */
    public byte readByte() {
        // On overrun the cursor does not move, and 0 is returned with EOP set.
        if ((position + 1) > readLength) {
            readError();
            EOP = true;
            return 0;
        }
        return buffer[position++];

    }

    public short readShort() {
        if ((position + 2) > readLength) {
            readError();
            EOP = true;
            return 0;
        }
        // The swap happens in place in buffer, so these bytes are left reversed after the read.
        if (!BigEndian)
            tc.reverse2Byte(buffer, position);
        shortValue = tc.byte2short(buffer, position);
        position += 2;
        return shortValue;
    }

    public int readInt() {
        if ((position + 4) > readLength) {
            readError();
            EOP = true;
            return 0;
        }
        if (!BigEndian)
            tc.reverse4Byte(buffer, position);
        tempInt = tc.byte2int(buffer, position);
        position += 4;
        return tempInt;
    }

    public long readInt64() {
        // Checks all eight bytes up front so both readInt calls succeed. The low word comes first,
        // matching writeInt64, and is masked so that a low word read as -1 becomes 4294967295
        // instead of filling the high bits.
        if ((position + 8) > readLength) {
            readError();
            EOP = true;
            return 0;
        }
        long low = ((long) readInt()) & 0xffffffffL;
        longValue = (((long) readInt()) << 32) | low;
        return longValue;
    }

    public String readString() {
        // The prefix includes the trailing zero: a prefix of 3 advances position by 3 and decodes
        // 2 bytes. A prefix below 1, including the 0 from a failed readInt, returns the empty
        // string with the prefix consumed.
        longValue = readInt();
        if (longValue < 1) {
            Log.e("AbstractDataPacket", "empty string");
            return EMPTY_STRING;
        }
        // Rejects prefixes over MAX_STRING_LENGTH or longer than the bytes left, leaving position
        // just after the prefix.
        if (longValue > MAX_STRING_LENGTH || longValue > readLength - position) {
            readError();
            EOP = true;
            return EMPTY_STRING;
        }
        try {
            tempInt = position;
            // position moves past the whole string before decoding, so it stays advanced even if
            // decoding throws.
            position += longValue;

            return new String(buffer, tempInt, (int) (longValue - 1), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            readError();
            EOP = true;
            return EMPTY_STRING;
        } catch (StringIndexOutOfBoundsException e) {
            e.printStackTrace();
            readError();
            EOP = true;
            return EMPTY_STRING;
        }
    }

    public void packetError() {
        Log.e("AbstractDataPacket", "error check packet "
                + tc.toHexString(buffer, 0, readLength));
    }

    private void readError() {
        Log.e("AbstractDataPacket", "error read packet "
                + tc.toHexString(buffer, 0, readLength));
    }

    /**
     * Logs the command, sequence and written bytes only when the application reports debug mode.
     */
    public void logWrite() {
        if (LanveriaApp.getApplication().isDebug()) {
            Log.d("AbstractDataPacket", "send cmd=0x"
                    + Integer.toHexString(cmd) + " seq=" + Integer.toString(seq)
                    + " length=" + Integer.toString(position));
            Log.d("AbstractDataPacket", "send" + tc.toHexString(buffer, 0, position));
        }
    }

    /**
     * Same as logWrite, but for the received bytes up to readLength.
     */
    public void logRead() {
        if (LanveriaApp.getApplication().isDebug()) {
            Log.d("AbstractDataPacket", "recv cmd=0x"
                    + Integer.toHexString(cmd) + " seq=" + Integer.toString(seq)
                    + " length=" + Integer.toString(readLength));
            Log.d("AbstractDataPacket", "recv" + tc.toHexString(buffer, 0, readLength));
        }
    }

    /**
     * 只有类型 2 返回 speex 数据包，其余返回 null
     */
    public static AbstractDataPacket allocPacket(int type) {
        AbstractDataPacket data = null;
        switch (type) {
            case 2:
                data = DataPacket_Speex.allocPacket();
                break;

            default:
                break;
        }
        return data;
    }

    /**
     * Reads an int length followed by exactly that many raw bytes, with no terminator, mirroring
     * writeNewString. Returns null without setting EOP for a length below 1, and null with EOP set
     * when the prefix or body overruns readLength.
     */
    protected byte[] readnewString() {
        if ((position + 4) > readLength) {
            readError();
            EOP = true;
            return null;
        }
        if (!BigEndian)
            tc.reverse4Byte(buffer, position);
        int length = tc.byte2int(buffer, position);
        position += 4;

        if (length < 1) {
            Log.e("AbstractDataPacket", "empty string");
            return null;
        }
        if (length > MAX_STRING_LENGTH || length > readLength - position) {
            readError();
            EOP = true;
            return null;
        }
        int start = position;
        byte[] data;
        data = new byte[length];
        position = length + start;
        System.arraycopy(buffer, start, data, 0, data.length);
        return data;
    }

    /**
     * The prefix is the exact byte count, unlike writeString, which adds one for a zero
     * terminator.
     */
    protected void writeNewString(byte[] s) {
        writeInt(s.length);
        tempInt = s.length;
        if ((position + tempInt) > buffer.length)
            realloc(tempInt);
        System.arraycopy(s, 0, buffer, position, s.length);
        position += s.length;
    }

    public int getCmd() {
        return cmd;
    }

    public int getReadLength() {
        return readLength;
    }

    public void setVersion(byte version) {
        this.version = version;
    }
    public void setSubVersion(byte subVersion) {
        this.subVersion = subVersion;
    }

    public abstract void parseHeader(byte[] header);
}
