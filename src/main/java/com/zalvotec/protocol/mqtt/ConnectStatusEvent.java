package com.zalvotec.protocol.mqtt;

/**
 * Posted on EventBus when a connection is made (CONNECTED) or made again after it was lost
 * (RECONNECTED).
 */
public class ConnectStatusEvent {
    public enum ConnectStatus {
        CONNECTED, RECONNECTED
    }

    private ConnectStatus status;
    private String clientId;
    private String key;

    public ConnectStatusEvent(ConnectStatus status, String clientId, String key) {
        this.status = status;
        this.clientId = clientId;
        this.key = key;
    }

    public ConnectStatus getStatus() {
        return status;
    }

    public String getClientId() {
        return clientId;
    }

    /**
     * The connection's "host:port", see MqttManager.buildConnectionKey.
     */
    public String getKey() {
        return key;
    }
}
