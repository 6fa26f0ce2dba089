/*
 * Reports one integer from the callable as a chart value; a result of zero returns null so the
 * chart is left out of the payload.
 */
package dev.lone.itemsadder;

import java.util.concurrent.Callable;

import lombok.SneakyThrows;

public class SingleValueChart extends CustomChart {
    private final Callable<Integer> callable;

    public SingleValueChart(String chartId, Callable<Integer> callable) {
        super(chartId);
        this.callable = callable;
    }

    @Override
    @SneakyThrows
    protected JsonData buildData() {
        int value = callable.call();
        if (value==0) return null;
        return new JsonObjectBuilder().appendInt("value", value).build();
    }
}
