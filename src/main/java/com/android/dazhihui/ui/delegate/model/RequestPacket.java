/*
 * Wraps one trade-channel packet as a fixed type code plus a byte body, and holds static state
 * that every screen shares for the trade session: the server address, one SecureRandom, and the
 * key and number kept from a key exchange. Text packets are decoded through PacketWriter and
 * QueryResult. isValid screens a reply before a screen parses it. reset clears the stored key
 * before a new exchange, so that storeKey starts from nothing.
 */
package com.android.dazhihui.ui.delegate.model;

import android.content.Context;
import android.widget.Toast;

import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.R;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;

// One trade-channel packet (type and body), and the trade session's key-exchange state.
public class RequestPacket {
    // The text record of a query; 13 is the raw key exchange.
    public static final int TYPE_TEXT = 1;
    /**
     * One generator serves both randomBytes and getSeed for every caller.
     */
    private static final SecureRandom random = new SecureRandom();

    // The trade server, "host:port", from the resource setting.
    public static String serverIp = DzhApplication.getInstance().getString(R.string.trade_server);
    /**
     * Static, so every screen sees one session; only reset and storeKey change it.
     */
    private static byte[] sessionKey;
    private static int sessionVersion;

    private final int type;
    private final byte[] data;

    public RequestPacket(byte[] data) {
        this(TYPE_TEXT, data);
    }

    public RequestPacket(int type, byte[] data) {
        this.type = type;
        this.data = data;
    }

    public int getType() {
        return this.type;
    }

    public byte[] getData() {
        return this.data;
    }

    public String getContent() {
        return PacketWriter.decodeString(this.data);
    }

    // A usable reply: not null and not a lost session, whose message is shown on the context.
    public static boolean isValid(RequestPacket packet, Context context) {
        if (packet == null) {
            return false;
        }
        // Only text packets are parsed; any other type, such as the raw key exchange, counts as
        // valid without a look at its body.
        if (packet.type == TYPE_TEXT) {
            QueryResult result = QueryResult.parse(packet.data);
            // An "ERR" value of "-100" rejects the reply. Its message is toasted only when a
            // context is given, so a null context rejects it silently.
            if ("-100".equals(result.getString("ERR"))) {
                if (context != null) {
                    Toast.makeText(context, result.getMessage(), Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        }
        return true;
    }

    public static Object getTradeServer() {
        return serverIp;
    }

    // Forgets the session key before a new key exchange.
    public static void reset() {
        sessionKey = null;
        sessionVersion = 0;
    }

    public static byte[] randomBytes(int length) {
        byte[] bytes = new byte[length];
        random.nextBytes(bytes);
        return bytes;
    }

    // UTF-8 bytes cut or zero-padded to the length.
    public static byte[] toFixedBytes(String text, int length) {
        // Example: "ab" with length 4 gives the bytes 61 62 00 00, and null gives all zeros. A
        // longer text is cut by bytes, which can split a multi-byte character.
        return Arrays.copyOf(text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8), length);
    }

    public static int getSeed() {
        return random.nextInt();
    }

    public static boolean bytesEqual(byte[] first, byte[] second) {
        return Arrays.equals(first, second);
    }

    // Keeps the key of a good exchange and the server's session number.
    public static void storeKey(byte[] key, int version) {
        sessionKey = key;
        sessionVersion = version;
    }
}
