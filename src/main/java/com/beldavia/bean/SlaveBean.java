/*
 * Response shape for a master view: the master with a slave price, an optional owner, and the
 * slave list whose entries carry price, work, time left, bonus and status strings.
 */
package com.beldavia.bean;

import java.util.List;

public class SlaveBean {
    public Master master;
    public Owner owner;

    /**
     * Stays null when the JSON has no slaves array, so check it before iterating.
     */
    public List<Slave> slaves = null;

    public static class Master {
        public String uid;
        public String iconImg;
        public String username;
        public String slave_price;
    }

    public static class Slave {
        public String slave_price;

        public String slave_uid;
        public String username;
        public String nickname;
        public String iconImg;
        public String work_desc;
        public String timeLeft;
        public String bonus;
        public int is_apprentice;
        public String status;
        public String is_protected;
    }

    public static class Owner {
        // 有师傅的人打开主人界面 会有这两个值
        public String iconImg;
        public String username;
    }
}
