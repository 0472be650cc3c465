/*
 * Gson-mapped room listings in three groups, own, follow and pub, each a Root with a description
 * and a RoomInfo list. RoomInfo keeps nearly all values as strings, even counts and flags, so
 * callers must parse them. isVip and isFollower are the only booleans.
 */
package com.beldavia.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 房间相关信息
 */
public class Room {
    public Root own;
    public Root follow;
    public Root pub;

    /**
     * One key and value pair from a room's switch list, with a description.
     */
    public static class RoomSwitch{
        public String desc ;
        public String key ;
        public String value ;
    }
    public static class Root{
        public String desc ;
        public List<RoomInfo> roomList ;
    }
    public static class RoomInfo{
        public String room_id ;
        public String status ;
        public String level ;
        public String desc ;
        public String large_image ;
        public String small_image ;
        public String room_capacity;
        public String owner_id;
        public String password ;
        public String inCount ;

        public String puzzle_type ;

        public String puzzle_type_name ;
        public String background ;
        public String allow_quick_join ;
        public String buy_time ;
        public String claim ;
        public String isPrivate ;

        public String due_date ;
        public String punish_time_limit ;
        public String bank_money ;
        public String follower_count ;

        public String host_head_small ;

        public String host_name ;

        public String maleCount ;

        public String femaleCount ;

        public String password_enable ;
        public String roomFuncSwitch ;
        public String sendMsgFrequence ;
        public String gameType ; // 猜猜猜
        public String gameTypeId; // 猜猜猜Id

        public boolean isVip; // 是否vip房间
        public boolean isFollower; // 已经关注

        /**
         * The JSON key is switch, which is a Java keyword, so the field takes another name and the
         * annotation maps it.
         */
        @SerializedName("switch")
        public List<RoomSwitch> switchList ;

        public String last_create_time ;  //最后一次开始游戏的时间
        public String id;
    }


}
