package com.belnevio.connectivity.pairing;

/**
 * The pairing panel's state. The code and port can be changed only while editing; once abandoned,
 * nothing changes any more.
 */
final class PairingSession {
    enum Stage { EDITING, PAIRING, PAIRED, ABANDONED }

    private Stage stage = Stage.EDITING;
    private String code = "";
    private String port = "";

    Stage stage() {
        return stage;
    }

    String code() {
        return code;
    }

    String port() {
        return port;
    }

    boolean editable() {
        return stage == Stage.EDITING;
    }

    void setManualCode(String value) {
        if (editable()) code = value;
    }

    void setManualPort(String value) {
        if (editable()) port = value;
    }

    /** Takes a discovered port when it is valid and new. */
    boolean offerPairingPort(int value) {
        if (!editable() || value < 1 || value > 65535 || port.equals(Integer.toString(value))) return false;
        port = Integer.toString(value);
        return true;
    }

    PairingInput confirm() {
        if (!editable()) throw new IllegalStateException("Eşleştirme şu anda değiştirilemez.");
        PairingInput input = PairingInput.parse(code, port);
        stage = Stage.PAIRING;
        return input;
    }

    /** A failed pairing spends the code: the next try needs a new one. */
    void complete(boolean success) {
        if (stage != Stage.PAIRING) return;
        if (success) {
            stage = Stage.PAIRED;
        } else {
            stage = Stage.EDITING;
            code = "";
        }
    }

    void abandon() {
        stage = Stage.ABANDONED;
    }
}
