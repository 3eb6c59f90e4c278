/*
 * Bean for a picture search reply: the total match count kept as text, the number of pictures in
 * this reply, and the picture list.
 */
package cn.garlania.kichikumoji.api.response;

import cn.garlania.kichikumoji.api.item.PictureItem;

import java.util.List;

/**
 * 图片搜索请求响应类
 */
public class SearchResponse {
    private String totalCount;//返回结果总数量，字符串！
    private int count;//返回图片数量
    private List<PictureItem> piclist;

    public void setTotalCount(String totalCount) {
        this.totalCount = totalCount;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setPiclist(List<PictureItem> piclist) {
        this.piclist = piclist;
    }

    /**
     * Parses totalCount again on every call. For example, "12" gives 12, while null or non-decimal
     * text makes Integer.parseInt throw NumberFormatException.
     */
    public int getTotalCountInt() {
        return Integer.parseInt(totalCount);
    }

    public String getTotalCount() {
        return totalCount;
    }

    public int getCount() {
        return count;
    }

    public List<PictureItem> getPiclist() {
        return piclist;
    }
}
