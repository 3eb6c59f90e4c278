/*
 * Bean for a hot-word reply: a result count and the hot tag items, exposed through plain getters
 * and setters.
 */
package cn.garlania.kichikumoji.api.response;

import cn.garlania.kichikumoji.api.item.HotTagItem;

import java.util.List;

/**
 * 热词响应类
 */
public class HotResponse {
    /**
     * Nothing here keeps this in step with the list size.
     */
    private int Count;//返回结果数量
    private List<HotTagItem> hotTagList;

    public void setCount(int count) {
        Count = count;
    }

    public void setHotTagList(List<HotTagItem> hotTagList) {
        this.hotTagList = hotTagList;
    }

    public int getCount() {
        return Count;
    }

    public List<HotTagItem> getHotTagList() {
        return hotTagList;
    }
}
