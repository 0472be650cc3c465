package com.zalvotec.protocol.network.api;

/**
 * The answer is "success" when the server did it; desc says why when not.
 */
public class PublishImageResponse {
    public String answer;
    public String desc;
}
