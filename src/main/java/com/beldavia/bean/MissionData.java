/*
 * Models the missions answer as groups of missions, each group with a title and a description.
 * Fields are private, with getters and no setters, so only a parser that writes fields directly
 * can fill them.
 */
package com.beldavia.bean;

import java.util.List;

/**
 * The missions of a user, grouped under titled headers.
 */
public class MissionData {
    private List<MissionGroupsBean> missionGroups;

    public List<MissionGroupsBean> getMissionGroups() {
        return missionGroups;
    }

    /**
     * MissionGroupsBean and Mission are static, so each can be created without a MissionData
     * instance.
     */
    public static class MissionGroupsBean {
        private String title;
        private int type;
        private String desc;
        private List<Mission> missions;

        public String getTitle() {
            return title;
        }

        public int getType() {
            return type;
        }

        public String getDesc() {
            return desc;
        }

        /**
         * Hands out the stored list itself, so edits made through it change this group.
         */
        public List<Mission> getMissions() {
            return missions;
        }
    }

    /**
     * One mission; status 1 means it is done and its prize can be received.
     */
    public static class Mission {
        public static final int STATUS_DONE = 1;

        private int id;
        private String title;
        private String desc;
        private String prize;
        private int status;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getDesc() {
            return desc;
        }

        public String getPrize() {
            return prize;
        }

        /**
         * Compare this with STATUS_DONE; no other status value has a name here.
         */
        public int getStatus() {
            return status;
        }
    }
}
