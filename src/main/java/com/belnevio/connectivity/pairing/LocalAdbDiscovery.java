package com.belnevio.connectivity.pairing;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Handler;
import android.os.Looper;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;

/**
 * Finds this device's wireless-debugging pairing port through NSD. Callbacks reach the listener on
 * the main thread.
 */
final class LocalAdbDiscovery {
    static final String SERVICE_TYPE = "_adb-tls-pairing._tcp";

    interface Listener {
        void onPairingPort(int port);
        void onDiscoveryMessage(String message);
    }

    private final Context context;
    private final Listener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private NsdManager nsd;
    private NsdManager.DiscoveryListener discovery;
    private boolean searchTold;

    LocalAdbDiscovery(Context context, Listener listener) {
        this.context = context;
        this.listener = listener;
    }

    void start() {
        if (discovery != null) return;
        nsd = (NsdManager) context.getSystemService(Context.NSD_SERVICE);
        if (nsd == null) {
            tell("Eşleştirme portu aranamıyor. Portu ekrandan gir.");
            return;
        }
        discovery = new NsdManager.DiscoveryListener() {
            @Override public void onDiscoveryStarted(String serviceType) {
                // Told once: a restart after a failed pairing leaves the result on the panel.
                if (searchTold) return;
                searchTold = true;
                tell("Eşleştirme portu aranıyor…");
            }

            @Override public void onServiceFound(NsdServiceInfo service) {
                if (discovery == this) nsd.resolveService(service, new Resolver());
            }

            @Override public void onServiceLost(NsdServiceInfo service) {}

            @Override public void onDiscoveryStopped(String serviceType) {}

            @Override public void onStartDiscoveryFailed(String serviceType, int errorCode) {
                if (discovery == this) discovery = null;
                tell("Eşleştirme portu aranamadı (" + errorCode + "). Portu ekrandan gir.");
            }

            @Override public void onStopDiscoveryFailed(String serviceType, int errorCode) {}
        };
        nsd.discoverServices(SERVICE_TYPE, NsdManager.PROTOCOL_DNS_SD, discovery);
    }

    void stop() {
        NsdManager.DiscoveryListener running = discovery;
        discovery = null;
        if (running == null) return;
        try {
            nsd.stopServiceDiscovery(running);
        } catch (IllegalArgumentException notRegistered) {
            // Discovery had already ended.
        }
    }

    private void tell(String message) {
        main.post(() -> listener.onDiscoveryMessage(message));
    }

    private final class Resolver implements NsdManager.ResolveListener {
        private final NsdManager.DiscoveryListener owner = discovery;

        @Override public void onResolveFailed(NsdServiceInfo service, int errorCode) {
            if (owner == discovery) tell("Eşleştirme servisi okunamadı. Portu ekrandan gir.");
        }

        @Override public void onServiceResolved(NsdServiceInfo service) {
            if (owner != discovery || !isThisDevice(service.getHost())) return;
            int port = service.getPort();
            main.post(() -> {
                if (owner == discovery) listener.onPairingPort(port);
            });
        }
    }

    private static boolean isThisDevice(InetAddress host) {
        if (host == null) return false;
        if (host.isLoopbackAddress()) return true;
        try {
            return NetworkInterface.getByInetAddress(host) != null;
        } catch (SocketException e) {
            return false;
        }
    }
}
