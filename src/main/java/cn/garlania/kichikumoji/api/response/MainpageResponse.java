/*
 * Bean for the home page reply: the number of collections returned, their summaries and the banner
 * list. The setters store the given list references as they are, and nothing is checked.
 */
package cn.garlania.kichikumoji.api.response;

import cn.garlania.kichikumoji.api.item.CollectionItem;
import cn.garlania.kichikumoji.api.item.DashBannerItem;

import java.util.List;

/**
 * 首页请求响应类
 */
public class MainpageResponse {
    private int Count;//返回图集数量
    /**
     * Java tells a field named List from the type List by context, so getList returns this field.
     */
    private List<CollectionItem> List;//图集简介列表
    private List<DashBannerItem> baList;//横幅列表

    public void setCount(int count) {
        Count = count;
    }

    public void setList(List<CollectionItem> list) {
        this.List = list;
    }

    public void setBaList(List<DashBannerItem> baList) {
        this.baList = baList;
    }

    public int getCount() {
        return Count;
    }

    public List<CollectionItem> getList() {
        return List;
    }

    public List<DashBannerItem> getBaList() {
        return baList;
    }
}
