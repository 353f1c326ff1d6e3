/*
 * Stand-in for the wireless-debugging pairing exchange with the phone's adbd, a device that is not
 * rebuilt here: it sends the code over TCP to the pairing port and reads the verdict, "OK" or
 * "FAIL", one line each way. AdbPairingServer is the other side.
 */
package com.pelnotro.jyandroid.ADB.manager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

final class AdbPairingClient {
    private AdbPairingClient() {}

    static boolean pair(String host, int port, String code) throws IOException {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(host, port), 5_000);
            socket.setSoTimeout(10_000);
            Writer out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
            out.write(code + "\n");
            out.flush();
            String verdict = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)).readLine();
            if (verdict == null) throw new IOException("Pairing service closed the connection");
            return verdict.equals("OK");
        }
    }
}
