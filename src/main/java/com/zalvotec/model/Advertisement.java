package com.zalvotec.model;

import java.io.Serializable;

public class Advertisement {

    /**
     * The advertising parameters a feed item may carry.
     */
    public static class AdParaValue implements Serializable {
    }
}
