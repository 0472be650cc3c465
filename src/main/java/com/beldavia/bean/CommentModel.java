/*
 * Holds one comment and the user it replies to; Gson reads repliedUid from the key "replied_uid".
 */
package com.beldavia.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CommentModel implements Serializable {
    public String uid;
    public String userName;
    public String content;
    @SerializedName("replied_uid")
    public String repliedUid;
    public String repliedUserName;
}
