package cn.garlania.kichikumoji.api.item;

/**
 * One hot search tag; Gson fills content from the JSON key of the same name.
 */
public class HotTagItem {

    private String content;

    public String getContent() {
        return content;
    }
}
