/*
 * Read-only category entry (id, bgcolor, title, title_en) that only reflection-based mapping such
 * as Gson can fill; JsonCategoryInfo carries a list of them.
 */
package com.solbevio.mode;

public class CategoryInfo {
    private int id;
    private String bgcolor;
    private String title;
    private String title_en;

    public int getId() {
        return id;
    }

    public String getBgcolor() {
        return bgcolor;
    }

    public String getTitle() {
        return title;
    }

    public String getTitle_en() {
        return title_en;
    }
}
