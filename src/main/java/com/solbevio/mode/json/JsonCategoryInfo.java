/*
 * Wraps the cate list of CategoryInfo; the list has no initialiser, so getCate returns null until
 * it is filled.
 */
package com.solbevio.mode.json;

import com.solbevio.mode.CategoryInfo;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class JsonCategoryInfo {
    private ArrayList<CategoryInfo> cate;

    public ArrayList<CategoryInfo> getCate() {
        return cate;
    }

    public static Type getType() {
        return JsonCategoryInfo.class;
    }
}
