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
        int i = callable.call();
        // Zero is treated as no data and skips the chart.
        if (i==0) return null;
        return new JsonObjectBuilder().appendInt("value", i).build();
    }
}
