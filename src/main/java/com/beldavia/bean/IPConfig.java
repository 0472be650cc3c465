package com.beldavia.bean;

/**
 * One MQTT server of the config: {"host":"...","port":N}.
 */
public class IPConfig {
    public String host;
    public int port;

    public IPConfig(String host, int port) {
        this.host = host;
        this.port = port;
    }
}
