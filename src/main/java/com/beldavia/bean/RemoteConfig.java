/*
 * Remote settings: int switches such as AliPayEnabled, which defaults to 0, plus page addresses
 * and hint texts as strings.
 */
package com.beldavia.bean;

public class RemoteConfig {

    public int AliPayEnabled = 0;

    public int lotteryBetOpenShare;

    //周星页面
    public String weekStarUrl;

    //星座表
    public String faqAddress;

    //购买房子
    public String buyHouse;

    //倍率表
    public String faqSlave;

    //送花提示
    public String sendRoseHint;

    public String anonymousMailPrice;//匿名信息的钱数

}
