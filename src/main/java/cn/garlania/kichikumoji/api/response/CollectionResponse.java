/*
 * Bean for a collection list reply: a result count plus the collection items, with plain getters
 * and setters.
 */
package cn.garlania.kichikumoji.api.response;

import cn.garlania.kichikumoji.api.item.CollectionItem;

import java.util.List;

/**
 * 图集列表响应类
 */
public class CollectionResponse {
    private int Count;//返回结果数量
    /**
     * Java tells a field named List from the type List by context, so getList returns this field.
     */
    private List<CollectionItem> List;

    public void setCount(int count) {
        Count = count;
    }

    public void setList(List<CollectionItem> list) {
        this.List = list;
    }

    public int getCount() {
        return Count;
    }

    public List<CollectionItem> getList() {
        return List;
    }
}
