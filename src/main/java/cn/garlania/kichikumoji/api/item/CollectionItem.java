/*
 * Plain data holder for one collection, which can hold further collections in subList to form a
 * tree; equality depends on the numeric tid alone.
 */
package cn.garlania.kichikumoji.api.item;

import java.util.List;

public class CollectionItem {


    private int tid;
    private String parent_id;
    private String thumlink;
    private String title;
    private String content;
    private String state;
    private String upload_time;
    private String update_time;
    private String note;

    /**
     * Marks a top-level collection; false by default, as with any boolean field, until
     * setIsMainCollection is called.
     */
    private boolean isMainCollection;

    /**
     * Child collections of this item; null until setSubList is called, so code walking the tree
     * must check for null.
     */
    private List<CollectionItem> subList;

    public void setTid(int tid) {
        this.tid = tid;
    }

    public void setParent_id(String parent_id) {
        this.parent_id = parent_id;
    }

    public void setThumlink(String thumlink) {
        this.thumlink = thumlink;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setUpload_time(String upload_time) {
        this.upload_time = upload_time;
    }

    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setIsMainCollection(boolean isMainCollection) {
        this.isMainCollection = isMainCollection;
    }

    public void setSubList(List<CollectionItem> subList) {
        this.subList = subList;
    }

    public int getTid() {
        return tid;
    }

    public String getParent_id() {
        return parent_id;
    }

    public String getThumlink() {
        return thumlink;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getState() {
        return state;
    }

    public String getUpload_time() {
        return upload_time;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public String getNote() {
        return note;
    }

    public List<CollectionItem> getSubList() {
        return subList;
    }

    public boolean isMainCollection() {
        return isMainCollection;
    }

    /**
     * Two items are equal when their tid values match, whatever their other fields hold, so list
     * lookups such as contains or indexOf find an item by tid: an item with tid 7 and title A
     * equals one with tid 7 and title B. Any other object type falls back to Object's identity
     * check, which is false for a distinct object.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof CollectionItem) {
            return ((CollectionItem) o).tid == this.tid;
        }
        return super.equals(o);
    }
}
