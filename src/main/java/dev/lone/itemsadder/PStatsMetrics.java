/*
 * Periodically gathers server and plugin statistics into a JSON payload and posts it,
 * gzip-compressed, to a metrics web service. The constructor stores its callbacks and optionally
 * checks the package name. When enabled, it then schedules the collection task on a private
 * single-thread daemon executor. Each run asks the opt-out supplier whether to continue, then
 * builds the payload in collectData, either directly or through the supplied task runner, and
 * hands the upload back to the executor. Registered charts are read again on every run, so charts
 * added later appear in later payloads.
 */
package dev.lone.itemsadder;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.HttpsURLConnection;

public class PStatsMetrics {
    public static final String VERSION = "3.1.0";
    private static final String apiUrl = "https://metrics.example/api/v2/data/%s";
    /**
     * One daemon thread runs both the schedule and the uploads, so it never keeps the JVM alive
     * and two uploads never overlap.
     */
    private final ScheduledExecutorService executor;

    private final String apiKey;
    private final String serverUUID;
    private final int pluginId;
    private final Consumer<JsonObjectBuilder> baseDataAppender;
    private final Consumer<JsonObjectBuilder> serviceDataAppender;
    /**
     * Optional; when null, data is collected directly on the executor thread.
     */
    private final Consumer<Runnable> taskRunner;
    /**
     * Checked before each run; collection continues only while it returns true.
     */
    private final Supplier<Boolean> optOutSupplier;
    private final BiConsumer<String, Throwable> errorLogger;
    private final Consumer<String> debugLogger;
    private final boolean logErrors;
    private final boolean logSentData;
    private final boolean logResponses;
    /**
     * Kept in a HashSet, so adding an equal chart twice has no effect.
     */
    private final Set<CustomChart> charts = new HashSet<>();
    private final boolean enabled;

    public PStatsMetrics(String apiKey, String serverUUID, int pluginId, boolean enabled, Consumer<JsonObjectBuilder> baseDataAppender, Consumer<JsonObjectBuilder> serviceDataAppender, Consumer<Runnable> taskRunner, Supplier<Boolean> optOutSupplier, BiConsumer<String, Throwable> errorLogger, Consumer<String> debugLogger, boolean logErrors, boolean logSentData, boolean logResponses, boolean skipRelocationCheck) {
        // Delayed tasks are discarded on shutdown, so shutting down cancels both the pending first
        // run and the periodic run.
        this.executor = new ScheduledThreadPoolExecutor(1, threadRunnable -> {
            Thread thread = new Thread(threadRunnable, "pStats-Metrics");
            thread.setDaemon(true);
            return thread;
        });
        ((ScheduledThreadPoolExecutor) this.executor).setExecuteExistingDelayedTasksAfterShutdownPolicy(false);

        this.apiKey = apiKey;
        this.serverUUID = serverUUID;
        this.pluginId = pluginId;
        this.enabled = enabled;
        this.baseDataAppender = baseDataAppender;
        this.serviceDataAppender = serviceDataAppender;
        this.taskRunner = taskRunner;
        this.optOutSupplier = optOutSupplier;
        this.errorLogger = errorLogger;
        this.debugLogger = debugLogger;
        this.logErrors = logErrors;
        this.logSentData = logSentData;
        this.logResponses = logResponses;

        // skipRelocationCheck only bypasses the package check here; the system property read in
        // checkRelocation can also turn that check off.
        if (!skipRelocationCheck) {
            checkRelocation();
        }
        // When disabled, nothing is scheduled and the executor stays idle until shutdown.
        if (enabled) {
            scheduleTasks();
        }
    }

    public void addChart(CustomChart chart) {
        charts.add(chart);
    }

    public void shutdown() {
        executor.shutdown();
    }

    private void scheduleTasks() {
        Runnable task = () -> {
            // Shutting the executor down from inside the task also cancels the periodic schedule,
            // so a disabled or opted-out state ends metrics for this instance for good.
            if (!enabled || !optOutSupplier.get()) {
                executor.shutdown();
                return;
            }

            if (taskRunner != null) {
                taskRunner.accept(this::collectData);
            } else {
                collectData();
            }
        };

        // The first run comes after a random 3 to 6 minutes; with Math.random() at 0.5 this is 4.5
        // minutes, or 270000 ms.
        long delay = (long) (1000 * 60 * (3 + Math.random() * 3));
        // Periodic runs start a further random 0 to 30 minutes after that and then repeat every 30
        // minutes, separate from the one-off first run.
        long periodDelay = (long) (1000 * 60 * (Math.random() * 30));
        executor.schedule(task, delay, TimeUnit.MILLISECONDS);
        executor.scheduleAtFixedRate(task, delay + periodDelay, 1000 * 60 * 30, TimeUnit.MILLISECONDS);
    }

    private void collectData() {
        JsonObjectBuilder data = new JsonObjectBuilder();
        // Base data fills the top level first, and the fixed keys below are appended only after
        // both appenders have run.
        baseDataAppender.accept(data);
        JsonObjectBuilder serviceData = new JsonObjectBuilder();
        serviceDataAppender.accept(serviceData);

        // Charts whose request object comes back null are left out of the array.
        JsonData[] customCharts = charts.stream().map(c -> c.getRequestJsonObject(errorLogger, logErrors)).filter(Objects::nonNull).toArray(JsonData[]::new);
        serviceData.appendInt("id", pluginId);
        serviceData.appendObjectArray("customCharts", customCharts);
        data.appendObject("service", serviceData.build());
        data.appendString("serverUUID", serverUUID);
        data.appendString("metricsVersion", VERSION);
        JsonData json = data.build();

        // The upload is queued back onto the metrics thread, so the network call does not run
        // inside the task runner. A failure is logged only when logErrors is set.
        executor.execute(() -> {
            try {
                sendData(json);
            } catch (Exception e) {
                if (logErrors) {
                    errorLogger.accept("Could not submit pStats metrics data", e);
                }
            }
        });
    }

    private void sendData(JsonData data) throws IOException {
        if (logSentData) {
            debugLogger.accept("Sent pStats metrics data: " + data.toString());
        }

        String url = String.format(apiUrl, apiKey);

        HttpsURLConnection connection = (HttpsURLConnection) new URL(url).openConnection();
        byte[] compressedData = gzipCompress(data.toString());
        connection.setRequestMethod("POST");
        connection.addRequestProperty("Accept", "application/json");
        connection.addRequestProperty("Connection", "close");
        connection.addRequestProperty("Content-Encoding", "gzip");
        // Content-Length is the compressed size, matching the bytes written below.
        connection.addRequestProperty("Content-Length", String.valueOf(compressedData.length));
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setRequestProperty("User-Agent", "Metrics-Service/1");
        connection.setDoOutput(true);

        try (DataOutputStream outputStream = new DataOutputStream(connection.getOutputStream())) {
            outputStream.write(compressedData);
        }

        StringBuilder builder = new StringBuilder();
        // Reading the response completes the exchange, and an HTTP error status surfaces here as
        // an IOException that reaches the catch in collectData.
        try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                builder.append(line);
            }
        }
        if (logResponses) {
            debugLogger.accept("Sent data to pStats and received response: " + builder);
        }
    }

    private void checkRelocation() {
        // Fails when this class still sits in the library's default or example package
        if (System.getProperty("pStats.relocatecheck") == null || !System.getProperty("pStats.relocatecheck").equals("false")) {
            // Both prefixes are built from byte arrays and compared against the start of this
            // class's package name, which also matches any subpackage.
            String defaultPackage = new String(new byte[]{'o', 'r', 'g', '.', 'b', 's', 't', 'a', 't', 's'});
            String examplePackage = new String(new byte[]{'y', 'o', 'u', 'r', '.', 'p', 'a', 'c', 'k', 'a', 'g', 'e'});
            if (PStatsMetrics.class.getPackage().getName().startsWith(defaultPackage) || PStatsMetrics.class.getPackage().getName().startsWith(examplePackage)) {
                throw new IllegalStateException("pStats Metrics class has not been relocated correctly!");
            }
        }
    }

    private static byte[] gzipCompress(String str) throws IOException {
        if (str == null) {
            return null;
        }
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // The GZIP stream must be closed before toByteArray so its trailer is written; reading the
        // bytes earlier would give an incomplete archive.
        try (GZIPOutputStream gzip = new GZIPOutputStream(outputStream)) {
            gzip.write(str.getBytes(StandardCharsets.UTF_8));
        }
        return outputStream.toByteArray();
    }
}
