/*
 * Holds two icon image strings; only iconImgLarge has a getter.
 */
package com.beldavia.bean;

import java.io.Serializable;

public class ImageModel implements Serializable {
    public String iconImg;
    public String iconImgLarge;

    public String getIconImgLarge() {
        return iconImgLarge;
    }
}
