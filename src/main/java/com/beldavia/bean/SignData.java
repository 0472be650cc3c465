/*
 * Models the sign-in calendar answer as months. Each month has its theme, constellation names,
 * time zone, counts, re-sign price, first weekday, days and reward steps. Every class down to the
 * innermost is Serializable, so a whole SignData can be put into an Intent or Bundle. The setters
 * cover just the fields a SignResult carries (the three counts and the reward list) plus a day's
 * status, so a month can be brought up to date in place.
 */
package com.beldavia.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The sign-in calendar: one page per month (constellation), with the reward text.
 */
public class SignData implements Serializable {
    private String rewardStr;
    private List<MonthsBean> months;

    public String getRewardStr() {
        return rewardStr;
    }

    public List<MonthsBean> getMonths() {
        return months;
    }

    /**
     * Each level implements Serializable; a nested class that did not would make writing a
     * SignData fail with NotSerializableException.
     */
    public static class MonthsBean implements Serializable {
        private String themeColor;
        private String consEnglishName;
        private String consName;
        private String timeZone;
        private int signInCount;
        private int resignInLeftCount;
        private int resignInMoney;
        private int firstDayWeek;
        private List<DaysBean> days;
        private List<RewardDaysBean> rewardDays;

        public String getThemeColor() {
            return themeColor;
        }

        public String getConsEnglishName() {
            return consEnglishName;
        }

        public String getConsName() {
            return consName;
        }

        public String getTimeZone() {
            return timeZone;
        }

        public int getSignInCount() {
            return signInCount;
        }

        /**
         * Only overwrites the stored count; nothing here keeps it in step with the days' statuses.
         */
        public void setSignInCount(int signInCount) {
            this.signInCount = signInCount;
        }

        public int getResignInLeftCount() {
            return resignInLeftCount;
        }

        public void setResignInLeftCount(int resignInLeftCount) {
            this.resignInLeftCount = resignInLeftCount;
        }

        public int getResignInMoney() {
            return resignInMoney;
        }

        public void setResignInMoney(int resignInMoney) {
            this.resignInMoney = resignInMoney;
        }

        public int getFirstDayWeek() {
            return firstDayWeek;
        }

        public List<DaysBean> getDays() {
            return days;
        }

        public List<RewardDaysBean> getRewardDays() {
            return rewardDays;
        }

        /**
         * Stores the given list itself, not a copy, so later changes to that list show in this
         * month.
         */
        public void setRewardDays(List<RewardDaysBean> rewardDays) {
            this.rewardDays = rewardDays;
        }

        /**
         * A day of the month: status 0 not yet, 1 missed (may re-sign), 2 re-signed, 3 today,
         * 4 signed; mark 1 is a special day.
         */
        public static class DaysBean implements Serializable {
            private String date;
            private int status;
            private int mark;

            public String getDate() {
                return date;
            }

            public int getStatus() {
                return status;
            }

            /**
             * Status is the only settable field on a day; date and mark keep their parsed values.
             */
            public void setStatus(int status) {
                this.status = status;
            }

            public int getMark() {
                return mark;
            }
        }

        /**
         * A reward after a number of signed days: gotIt 0 not reached, 1 to claim, 2 claimed.
         */
        public static class RewardDaysBean implements Serializable {
            private int number;
            private int gotIt;

            public int getNumber() {
                return number;
            }

            public int getGotIt() {
                return gotIt;
            }
        }
    }
}
