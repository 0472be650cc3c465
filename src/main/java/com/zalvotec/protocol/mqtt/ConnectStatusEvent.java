package com.zalvotec.protocol.mqtt;

/**
 * A connection's status changed. key is the connection's "host:port", clientId its client id.
 */
public class ConnectStatusEvent {
    public enum ConnectStatus {
        CONNECTED,
        RECONNECTED,
        DISCONNECTED
    }

    private final String key;
    private final String clientId;
    private final ConnectStatus status;

    public ConnectStatusEvent(String key, String clientId, ConnectStatus status) {
        this.key = key;
        this.clientId = clientId;
        this.status = status;
    }

    public String getKey() {
        return key;
    }

    public String getClientId() {
        return clientId;
    }

    public ConnectStatus getStatus() {
        return status;
    }
}
