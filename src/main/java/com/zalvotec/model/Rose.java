/*
 * A plain holder for one rose gift preset, with getters and setters for its id, icon, quantity,
 * description and count. It contains no logic.
 */
package com.zalvotec.model;

/**
 * A preset gift of roses: count roses sent at once, shown with its icon and description.
 */
public class Rose {
    private String id;
    private String type;
    private String icon;
    private String quantity;
    private String desc;
    /**
     * Count is an int, while quantity is kept as text.
     */
    private int count;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Type can only be set here; no getter for it is declared.
     */
    public void setType(String type) {
        this.type = type;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
