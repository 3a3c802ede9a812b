/*
 * Mutable entry of the list JsonPushInfo carries: int id and category, plus title, image, url and
 * time strings.
 */
package com.solbevio.mode;

public class PushInfo {
    private int id;
    private String title;
    private String image;
    private String url;
    private int category;
    /**
     * Held as received text with no parsing here, so comparing two entries' times compares
     * strings, not dates.
     */
    private String time;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
