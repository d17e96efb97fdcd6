/*
 * Wraps a raw list of route items stored as given; merge appends the items of each non-null list,
 * in order, into a new list.
 */
package com.quadarix.core;

import java.util.ArrayList;
import java.util.List;

class RouteList
{
    private final List items;

    List getItems()
    {
        return items;
    }

    static RouteList merge(List<RouteList> routeListList)
    {
        List<Object> routeList = new ArrayList<>(0);
        for (RouteList list : routeListList) {
            if (list != null) {
                List<Object> items = list.getItems();
                routeList.addAll(items);
            }
        }
        return new RouteList(routeList);
    }

    RouteList(List items)
    {
        this.items = items;
    }
}
