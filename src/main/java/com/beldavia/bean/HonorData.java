/*
 * Models the badge wall answer. No class here has a setter or a constructor that takes values, so
 * every field can be filled only by a parser writing fields directly; otherwise it stays null or
 * 0.
 */
package com.beldavia.bean;

import java.util.List;

/**
 * A user's badge wall: the owner's summary and the badges grouped by kind.
 */
public class HonorData {
    private OwnerBean owner;
    private List<HonorGroupsBean> honorGroups;

    public OwnerBean getOwner() {
        return owner;
    }

    public List<HonorGroupsBean> getHonorGroups() {
        return honorGroups;
    }

    /**
     * OwnerBean and HonorGroupsBean are static nested classes, so a parser can create them without
     * a HonorData instance.
     */
    public static class OwnerBean {
        private String name;
        private String icon;
        private int honorCount;
        private int achievePoints;

        public String getName() {
            return name;
        }

        public String getIcon() {
            return icon;
        }

        public int getHonorCount() {
            return honorCount;
        }

        public int getAchievePoints() {
            return achievePoints;
        }
    }

    public static class HonorGroupsBean {
        private String title;
        private int type;
        private List<HonorsBean> honors;

        public String getTitle() {
            return title;
        }

        public int getType() {
            return type;
        }

        /**
         * Returns the stored list itself, not a copy, so changes made through it change this
         * group.
         */
        public List<HonorsBean> getHonors() {
            return honors;
        }
    }

    /**
     * What a received prize gave, in words.
     */
    public static class PrizeData {
        private String desc;

        public String getDesc() {
            return desc;
        }
    }
}
