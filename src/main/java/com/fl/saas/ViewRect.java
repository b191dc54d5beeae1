/*
 * An immutable rectangle that the bridge hands to the ad script; toJson turns it into an object
 * with x, y, width and height.
 */
package com.fl.saas;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/** A position and size in density-independent pixels, as MRAID reports them. */
final class ViewRect {

    final int x;
    final int y;
    final int width;
    final int height;

    ViewRect(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    JSONObject toJson() {
        // Keys are inserted in x, y, width, height order, and LinkedHashMap keeps that order.
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        map.put("x", x);
        map.put("y", y);
        map.put("width", width);
        map.put("height", height);
        return new JSONObject(map);
    }
}
