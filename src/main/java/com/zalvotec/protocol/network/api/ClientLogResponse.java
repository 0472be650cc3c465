package com.zalvotec.protocol.network.api;

/**
 * The answer to a client log: "success", "fail" (leave the room) or "fatal" (log in again); desc
 * says why.
 */
public class ClientLogResponse {
    public String answer;
    public String desc;
}
