/*
 * Builds a simple pie chart entry from the single string the callable returns; a null or empty
 * string makes buildData return null so the chart is left out.
 */
package dev.lone.itemsadder;

import java.util.concurrent.Callable;

import lombok.SneakyThrows;

public class SimplePieChart extends CustomChart {
    private final Callable<String> callable;

    public SimplePieChart(String chartId, Callable<String> callable) {
        super(chartId);
        this.callable = callable;
    }

    @Override
    @SneakyThrows
    protected JsonData buildData() {
        String value = callable.call();
        if (value == null || value.isEmpty()) {
            return null;
        }
        return new JsonObjectBuilder()
                .appendString("value", value)
                .build();
    }
}
