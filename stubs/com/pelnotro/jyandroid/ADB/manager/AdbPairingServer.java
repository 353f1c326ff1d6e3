/*
 * Stand-in for adbd's wireless-debugging pairing service, a device that is not rebuilt here. It
 * listens on a free loopback port with a fresh six-digit code and answers "OK" only to that code,
 * "FAIL" to any other. Tests start it; close() ends it.
 */
package com.pelnotro.jyandroid.ADB.manager;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

public final class AdbPairingServer implements Closeable {
    private final ServerSocket socket;
    private final String code;

    public AdbPairingServer() throws IOException {
        socket = new ServerSocket(0, 4, InetAddress.getLoopbackAddress());
        code = String.format("%06d", new SecureRandom().nextInt(1_000_000));
        Thread thread = new Thread(this::serve, "adb-pairing-server");
        thread.setDaemon(true);
        thread.start();
    }

    public int port() {
        return socket.getLocalPort();
    }

    public String code() {
        return code;
    }

    private void serve() {
        while (!socket.isClosed()) {
            try (Socket client = socket.accept()) {
                String sent = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8)).readLine();
                OutputStream out = client.getOutputStream();
                out.write((code.equals(sent) ? "OK\n" : "FAIL\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            } catch (IOException closedOrBroken) {
                // A closed server ends the loop; a broken client is dropped.
            }
        }
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }
}
