/*
 * Ranking entry of users by flowers received, annotated for two JSON mappers. Only statDate also
 * carries a Gson name, because its key differs from the field name.
 */
package com.beldavia.bean;

import com.google.gson.annotations.SerializedName;
import com.michael.corelib.internet.core.json.JsonProperty;
import com.zalvotec.who.App;

public class SortPeopleInfo {
   @JsonProperty("uid")
   public String uid;
   @JsonProperty("username")
   public String username;
   @JsonProperty("iconImgLarge")
   public String iconImgLarge;
   @JsonProperty("count")
   public String count; //收花数
   @JsonProperty("stat_date")
   @SerializedName("stat_date")
   public String statDate;
   @JsonProperty("isWeekStar")
   public int isWeekStar; //是否周星

   @Override
   public String toString() {
      return "SortPeopleInfo{" +
            "uid='" + uid + '\'' +
            ", username='" + username + '\'' +
            ", iconImgLarge='" + iconImgLarge + '\'' +
            ", count='" + count + '\'' +
            ", statDate='" + statDate + '\'' +
            ", isWeekStar='" + isWeekStar + '\'' +
            '}';
   }

   public String getIconImgLarge() {
      // Appends App.sFlowerRankImageUrlParam to the raw address, so a null iconImgLarge becomes
      // the text null followed by that suffix.
      return iconImgLarge + App.sFlowerRankImageUrlParam;
   }
}
