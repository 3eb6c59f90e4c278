/*
 * Data holder for one dashboard banner: its numeric id, two string addresses, and the collection
 * it points to, which stays null until setCollection is called.
 */
package cn.garlania.kichikumoji.api.item;

public class DashBannerItem {

    private int bid;
    private String link;
    private String url;
    private CollectionItem collection;

    public void setBid(int bid) {
        this.bid = bid;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setCollection(CollectionItem collection) {
        this.collection = collection;
    }

    public int getBid() {
        return bid;
    }

    public String getLink() {
        return link;
    }

    public String getUrl() {
        return url;
    }

    public CollectionItem getCollection() {
        return collection;
    }
}
