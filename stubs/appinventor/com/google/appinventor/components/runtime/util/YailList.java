// Stand-in for the App Inventor runtime: a list as the blocks see it.
package com.google.appinventor.components.runtime.util;

import java.util.ArrayList;
import java.util.List;

public class YailList extends ArrayList<Object> {
    public static YailList makeList(List<?> items) {
        YailList list = new YailList();
        list.addAll(items);
        return list;
    }
}
