/*
 * Title badge with a name and a background color key, read from a JSONObject and mapped to a
 * drawable.
 */
package com.beldavia.bean;

import com.zalvotec.who.R;

import org.json.JSONException;
import org.json.JSONObject;

public class Title {
	
	private String roseColor; // 头衔背景颜色
	private String title; // 头衔名称

	public Title(JSONObject body){
		// Absent keys stay null, and a JSONException prints its trace and stops the reads after
		// it.
		try {
            if (body.has("roseColor"))
                this.roseColor = body.getString("roseColor");

			if (body.has("title"))
				this.title = body.getString("title");
		} catch (JSONException e) {
			e.printStackTrace();
		}


	}

    public void setRoseColor(String roseColor){
        this.roseColor = roseColor;
    }

	public String getRoseColor(){
		return this.roseColor;
	}

	public void setTitle(String title){
		this.title = title;
	}

	public String getTitle(){
		return this.title;
	}
	
	public int getTitleBackground(){
		// Matches six exact color keys, for example titleblue to R.drawable.title_blue. Null or
		// any other key gives 0, meaning no drawable.
		if("titleyellow".equals(roseColor)){
			return R.drawable.title_yellow;
		}else if("titleblue".equals(roseColor)){
			return R.drawable.title_blue;
		}else if("titlepink".equals(roseColor)){
			return R.drawable.title_pink;
		}else if("titlepurple".equals(roseColor)){
			return R.drawable.title_purple;
		}else if("titlered".equals(roseColor)){
			return R.drawable.title_red;
		}else if("titlewhite".equals(roseColor)){
			return R.drawable.title_white;
		}
		return 0;
	}
}
