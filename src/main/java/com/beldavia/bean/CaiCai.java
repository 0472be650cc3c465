/*
 * Plain data holder for a named list of Lotter entries, each carrying host user details and
 * lottery text as strings.
 */
package com.beldavia.bean;

import java.util.List;

public class CaiCai {
	public static class Lotter {
		public String host_uid;
		public String username;
		public String iconImg;
		public String lottery_id;
		public String content;
		public String finished;
		public String type = null;
		public String desc;
	}
	public String name;
	public List<Lotter> lotteryList;
}
