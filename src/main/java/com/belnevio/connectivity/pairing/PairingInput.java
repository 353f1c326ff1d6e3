package com.belnevio.connectivity.pairing;

/**
 * A checked pairing request: the six-digit code and the pairing port.
 */
public final class PairingInput {
    public final String code;
    public final int pairingPort;

    private PairingInput(String code, int pairingPort) {
        this.code = code;
        this.pairingPort = pairingPort;
    }

    public static PairingInput parse(String code, String port) {
        String digits = code == null ? "" : code.trim();
        if (!digits.matches("[0-9]{6}")) {
            throw new IllegalArgumentException("Eşleştirme kodu 6 haneli olmalı.");
        }
        int value;
        try {
            value = Integer.parseInt(port == null ? "" : port.trim());
        } catch (NumberFormatException e) {
            value = 0;
        }
        if (value < 1 || value > 65535) {
            throw new IllegalArgumentException("Eşleştirme portu 1 ile 65535 arasında olmalı.");
        }
        return new PairingInput(digits, value);
    }
}
