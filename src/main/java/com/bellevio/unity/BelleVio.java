package com.bellevio.unity;

import java.util.Map;

/**
 * The class that the Unity game's scripts call.
 */
public class BelleVio {

    /**
     * Returns the map as LTSV: "label:value" pairs joined by tabs.
     */
    static String ltsvString(Map<String, String> map) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (sb.length() > 0) {
                sb.append('\t');
            }
            sb.append(entry.getKey()).append(':').append(entry.getValue());
        }
        return sb.toString();
    }
}
