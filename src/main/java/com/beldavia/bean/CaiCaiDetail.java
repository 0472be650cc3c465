package com.beldavia.bean;

import java.util.List;

/**
 * One lottery. state: "0" open for bets, "1" betting closed, "2" drawn (resultOptionId is the
 * winning option), "-1" dissolved.
 */
public class CaiCaiDetail {
	public static class Host {
		public String uid;
		public String username;
		public String iconImg;
	}
	public static class Option {
		public String id;
		public String content;
		public String rate;
		public String myMoney;
	}
	public Host host;
	public String content;
	public String timeDesc;
	public String totalMoney;
	public String hint;
	public String state;
	public String resultOptionId;
	public List<Option> options;
}
