/*
 * Builds raw Telnet subnegotiation payloads and sends them through a commons-net TelnetClient: a
 * NEW-ENVIRON USER variable and a NAWS window size. Both send methods do nothing unless the client
 * exists and is available.
 */
package com.valmenex.terminal.transport.telnet;

import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;

import org.apache.commons.net.telnet.TelnetClient;

final class TelnetNegotiator {

    private TelnetClient session;

    TelnetNegotiator(TelnetClient session) {
        this.session = session;
    }

    // NEW-ENVIRON (39) IS, VAR key, VALUE value
    private int[] buildSubnegotiation(String key, String value) {

        // The payload is the option code, IS, VAR, the key bytes, VALUE and the value bytes; for
        // key USER and value abc that is 3+4+1+3 = 11 ints.
        int[] msg = new int[3 + key.getBytes().length + 1 + value.getBytes().length];
        msg[0] = 39;
        msg[1] = 0;
        msg[2] = 0;
        int i;
        for (i = 3; i < 3 + key.getBytes().length; i++) {
            msg[i] = key.getBytes()[i - 3];
        }

        msg[i] = 1;
        i++;

        for (int j = 0; j < value.getBytes().length; j++) {
            msg[j + i] = value.getBytes()[j];
        }

        return msg;
    }

    // NAWS (31) subnegotiation; every 0xFF data byte is sent twice
    private int[] buildWindowSize(int width, int height) {

        int dLen = 5;

        // Width goes into the high 16 bits and height into the low 16, giving width high, width
        // low, height high and height low; 80x24 yields 31, 0, 80, 0, 24.
        int k = 65536 * width + height;

        // Each of the four bytes equal to 0xFF, the Telnet IAC byte, needs one extra slot.
        if (width % 256 == 0xff) {
            dLen++;
        }

        if (width / 256 == 0xff) {
            dLen++;
        }

        if (height % 256 == 0xff) {
            dLen++;
        }

        if (height / 256 == 0xff) {
            dLen++;
        }

        int msg[] = new int[dLen];

        msg[0] = 31;

        int shift = 24;

        for (int i = 1; i < dLen; i++) {

            msg[i] = (k & (0xFF << shift)) >>> shift;

            if (msg[i] == 0xFF) {
                msg[i + 1] = 0xFF;
                // Skipping the copy slot moves to the next free index while shift still steps one
                // byte, so width 255 gives 31, 0, 255, 255, 0, 24.
                i++;
            }

            shift -= 8;
        }

        return msg;
    }

    void sendUser(String user) {
        if (session != null && session.isAvailable() && !TextUtils.isEmpty(user)) {
            try {
                session.sendSubnegotiation(buildSubnegotiation("USER", user));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    boolean sendWindowSize(int rows, int columns) {
        // Returns true only when the payload was handed to the client; a non-positive size or an
        // unavailable client sends nothing.
        if (session != null && session.isAvailable() && columns > 0 && rows > 0) {
            Log.d("Telnet Negotiation",
                    String.format("Start Window Size Negotiation: width = %d, height = %d", columns, rows));
            try {
                session.sendSubnegotiation(buildWindowSize(columns, rows));
                return true;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }
}
