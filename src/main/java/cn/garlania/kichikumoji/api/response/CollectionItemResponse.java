/*
 * Holds one collection's directory reply: request id, picture count, banner link, its pictures and
 * its sub-collections. CollectionActivity fills it from the reply text with Gson and then reads
 * the count and the sub-collection list.
 */
package cn.garlania.kichikumoji.api.response;

import cn.garlania.kichikumoji.api.item.CollectionItem;
import cn.garlania.kichikumoji.api.item.PictureItem;

import java.util.List;

/**
 * 图集目录响应类
 */
public class CollectionItemResponse {
    private String requestID;//本次请求id
    /**
     * Gson matches JSON keys to field names as written, so this capitalized name maps to a key
     * spelled Count.
     */
    private int Count;//返回图片数量
    private String bannerLink;//banner图的链接
    private List<PictureItem> picList;
    /**
     * Stays null when the reply has no such key; CollectionActivity checks for null before using
     * it.
     */
    private List<CollectionItem> subcollection;

    public void setRequestID(String requestID) {
        this.requestID = requestID;
    }

    public void setCount(int count) {
        Count = count;
    }

    public void setBannerLink(String bannerLink) {
        this.bannerLink = bannerLink;
    }

    public void setPicList(List<PictureItem> picList) {
        this.picList = picList;
    }

    public void setSubcollection(List<CollectionItem> subcollection) {
        this.subcollection = subcollection;
    }

    public String getRequestID() {
        return requestID;
    }

    public int getCount() {
        return Count;
    }

    public String getBannerLink() {
        return bannerLink;
    }

    public List<PictureItem> getPicList() {
        return picList;
    }

    public List<CollectionItem> getSubcollection() {
        return subcollection;
    }
}
