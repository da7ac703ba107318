package com.jalreza.videoreward;

import java.util.HashMap;

/**
 * A spot's parameters by name; the adapters read them as strings.
 */
public class BellevioVideoRewardParam extends HashMap<String, Object> {

    public String getParameter(String name) {
        // A missing name gives null, and a value that is not a String throws ClassCastException.
        return (String) get(name);
    }
}
