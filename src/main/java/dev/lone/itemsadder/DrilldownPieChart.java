/*
 * Builds drilldown pie chart JSON from a callable's name-to-count map and wraps each count in a
 * one-element array. A null or empty map omits the chart.
 */
package dev.lone.itemsadder;

import java.util.Map;
import java.util.concurrent.Callable;

import lombok.SneakyThrows;

public class DrilldownPieChart extends CustomChart {
    private final Callable<Map<String, Integer>> callable;

    public DrilldownPieChart(String chartId, Callable<Map<String, Integer>> callable) {
        super(chartId);
        this.callable = callable;
    }

    @Override
    @SneakyThrows
    protected JsonData buildData() {
        JsonObjectBuilder values = new JsonObjectBuilder();
        // Any exception thrown by the callable escapes buildData unchecked through @SneakyThrows.
        Map<String, Integer> map = callable.call();
        if (map == null || map.isEmpty()) {
            return null;
        }

        for (Map.Entry<String, Integer> entry : map.entrySet()) {
            // Zero counts are kept here, unlike the advanced pie chart, so {"a":3} becomes
            // {"values":{"a":[3]}}.
            values.appendIntArray(entry.getKey(), new int[]{entry.getValue()});
        }
        return new JsonObjectBuilder()
                .appendObject("values", values.build())
                .build();
    }
}
