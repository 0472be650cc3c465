/*
 * Drawing stroke with line width, width, color and a list of points, each point a two-item string
 * list, written out by hand as JSON text.
 */
package com.beldavia.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Stroke implements Serializable{
    public String linewidth;
    public String width;
    public String color;
    public List<List<String>> path = new ArrayList<>();

    public String toJsonString(){
        // Only items 0 and 1 of each point are written, unquoted: [["1","2"],["3","4"]] becomes
        // [[1,2],[3,4]]. A point with fewer than two items throws IndexOutOfBoundsException.
        StringBuffer sb = new StringBuffer();
        sb.append("{");
        sb.append("\"linewidth\":");
        sb.append("\"");
        sb.append(linewidth);
        sb.append("\",");

        sb.append("\"width\":");
        sb.append("\"");
        sb.append(width);
        sb.append("\",");

        sb.append("\"color\":");
        sb.append("\"");
        sb.append(color);
        sb.append("\",");

        sb.append("\"path\":");
        sb.append("[");
        for(int i=0;i<path.size();i++){
            sb.append("[");
            sb.append(path.get(i).get(0));
            sb.append(",");
            sb.append(path.get(i).get(1));
            sb.append("]");
            if(i != path.size()-1){
                sb.append(",");
            }
        }
        sb.append("]");
        sb.append("}");
        return sb.toString();
    }
}
