package ch.torsatec.mdc.reporting.scale;

/**
 * The state of the scale connection. Broadcasts carry the ordinal as "stateId", so reordering the
 * constants changes the meaning of sent states.
 */
public enum ConnectionState {
    DISCONNECTED("nicht verbunden"),
    CONNECTING("verbinde"),
    CONNECTED("verbunden"),
    CONFIGURATION_ERROR("Konfigurationsfehler"),
    COMMUNICATION_ERROR("Kommunikationsfehler");

    private final String text;

    ConnectionState(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
