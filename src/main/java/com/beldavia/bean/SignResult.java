package com.beldavia.bean;

import java.util.List;

/**
 * The answer to a sign-in: the month's new counts and rewards, and what was won.
 */
public class SignResult {
    private int signInCount;
    private int resignInLeftCount;
    private int resignInMoney;
    private String awardDesc;
    private List<SignData.MonthsBean.RewardDaysBean> rewardDays;

    public int getSignInCount() {
        return signInCount;
    }

    public int getResignInLeftCount() {
        return resignInLeftCount;
    }

    public int getResignInMoney() {
        return resignInMoney;
    }

    public String getAwardDesc() {
        return awardDesc;
    }

    public List<SignData.MonthsBean.RewardDaysBean> getRewardDays() {
        return rewardDays;
    }
}
