package com.zalvotec.model;

import java.io.Serializable;

public class Advertisement {

    /**
     * The advertising parameters a feed item may carry.
     */
    public static class AdParaValue implements Serializable {
        /**
         * What a tap opens: 1 the web page url (with its title), 4 the topic id.
         */
        public int opt;
        public String url;
        public String title;
        public String id;
    }
}
