/*
 * Data holder for one picture with its thumbnail and full links; equality is by eid alone, and
 * isGif reads the type string.
 */
package cn.garlania.kichikumoji.api.item;

public class PictureItem {


    private int eid;
    private String type;
    private String link;
    private String thumlink;
    private String update_time;

    /**
     * type is not set here, so it stays null until setType is called, and isGif returns false
     * until then.
     */
    public PictureItem(int eid, String link, String thumlink, String update_time) {
        this.eid = eid;
        this.link = link;
        this.thumlink = thumlink;
        this.update_time = update_time;
    }

    public void setEid(int eid) {
        this.eid = eid;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setThumlink(String thumlink) {
        this.thumlink = thumlink;
    }

    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }

    public int getEid() {
        return eid;
    }

    public String getType() {
        return type;
    }

    public String getLink() {
        return link;
    }

    public String getThumlink() {
        return thumlink;
    }

    public String getUpdate_time() {
        return update_time;
    }

    /**
     * Case-insensitive substring test: a type of image/gif becomes IMAGE/GIF and matches, while
     * null short-circuits to false before toUpperCase runs.
     */
    public boolean isGif() {
        return type != null && type.toUpperCase().contains("GIF");
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof PictureItem) {
            return ((PictureItem) o).eid == this.eid;
        }
        return super.equals(o);
    }
}
