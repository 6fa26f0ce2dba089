package dev.lone.itemsadder;

import java.util.function.BiConsumer;

/**
 * A chart of the statistics payload: its id and the data its subclass builds.
 */
public abstract class CustomChart {
    private final String chartId;

    protected CustomChart(String chartId) {
        this.chartId = chartId;
    }

    /**
     * Null when the chart has nothing to send.
     */
    protected abstract JsonData buildData() throws Exception;

    /**
     * {"chartId": …, "data": …}, or null when there is no data or building it failed.
     */
    public JsonData getRequestJsonObject(BiConsumer<String, Throwable> errorLogger, boolean logErrors) {
        try {
            JsonData data = buildData();
            if (data == null) {
                return null;
            }
            return new JsonObjectBuilder().appendString("chartId", chartId).appendObject("data", data).build();
        } catch (Throwable t) {
            if (logErrors) {
                errorLogger.accept("Failed to get data for custom chart with id " + chartId, t);
            }
            return null;
        }
    }
}
