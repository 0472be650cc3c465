package com.zalvotec.protocol.network.api;

/**
 * The answer is "success" when the server did it; reason says why when not.
 */
public class RemoveFriendResponse {
    public String answer;
    public String reason;
}
