package com.beldavia.bean;

import java.util.List;

/**
 * A group chat as the server lists it.
 */
public class GroupModel {
    public long id;
    public String name;
    public String summary;
    public String avatar;
    public List<String> avatars;
    public String chId;
    public String ownerId;
    public int status;
    public int type;
}
