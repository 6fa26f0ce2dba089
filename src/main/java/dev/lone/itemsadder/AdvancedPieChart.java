/*
 * Builds the JSON for a pie chart with several named slices by calling the supplied callable on
 * each build. Slices whose count is zero are left out, and the whole chart is omitted when nothing
 * remains.
 */
package dev.lone.itemsadder;

import java.util.Map;
import java.util.concurrent.Callable;

import lombok.SneakyThrows;

public class AdvancedPieChart extends CustomChart {
    private final Callable<Map<String, Integer>> callable;

    public AdvancedPieChart(String chartId, Callable<Map<String, Integer>> callable) {
        super(chartId);
        this.callable = callable;
    }

    @Override
    @SneakyThrows
    protected JsonData buildData() {
        JsonObjectBuilder values = new JsonObjectBuilder();
        Map<String, Integer> map = callable.call();
        if (map == null || map.isEmpty()) {
            return null;  // Null = skip chart
        }

        boolean allSkipped = true;
        for (Map.Entry<String, Integer> entry : map.entrySet()) {
            // Zero counts are dropped, so a map of {"a":0,"b":5} yields values {"b":5} and a final
            // object of {"values":{"b":5}}.
            if (entry.getValue() == 0) {
                continue;  // Skip this invalid
            }
            allSkipped = false;
            values.appendInt(entry.getKey(), entry.getValue());
        }
        // This also covers a non-empty map that held only zeros, which would otherwise send an
        // empty values object.
        if (allSkipped) {
            return null;  // Null = skip chart
        }
        return new JsonObjectBuilder()
                .appendObject("values", values.build())
                .build();
    }
}
