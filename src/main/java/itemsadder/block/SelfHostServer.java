/*
 * Runs the self-hosting HTTP server. start creates the web root, then an executor thread opens a
 * ServerSocket on the port and passes each accepted connection to a new SelfHostHandler until stop
 * is called. The constructor reconfigures the handlers' shared rate limiter. onCompleted gets
 * false when setup or binding fails, and true only once the accept loop ends, not when listening
 * begins.
 */
package itemsadder.block;

import java.io.File;
import java.net.BindException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.file.Files;
import java.util.function.Consumer;

import org.bukkit.plugin.Plugin;

public class SelfHostServer {
    public final int port;
    boolean running = false;
    final File webRoot;
    /**
     * Static, so it holds the socket from the latest start of any instance, and stop on any
     * instance closes that one.
     */
    private static ServerSocket serverSocket;
    final Plugin plugin;

    public SelfHostServer(Plugin plugin, File webRoot, int port) {
        this.plugin = plugin;
        this.port = port;

        this.webRoot = webRoot;

        SelfHostHandler.configureRateLimit(ItemsAdderSettings.rateLimitMaxRequests, ItemsAdderSettings.rateLimitPeriodSeconds);
    }

    public boolean isRunning() {
        return this.running;
    }

    public void start(Consumer<Boolean> onCompleted) {
        try {
            Files.createDirectories(webRoot.toPath());
        } catch (Throwable ex) {
            PluginLogger.error("\n\n");
            PluginLogger.error("Failed to create folder: " + webRoot.getAbsolutePath(), ex);
            PluginLogger.error("\n\n");
            onCompleted.accept(false);
            return;
        }

        // Set before the executor task runs, so the loop condition holds from the first iteration;
        // a bind failure resets it.
        running = true;

        SchedulerUtils.runOnExecutor(() -> {
            try {
                serverSocket = new ServerSocket(port);
                while (running) {
                    try {
                        Socket socket = serverSocket.accept();
                        new SelfHostHandler(socket, webRoot);
                    } catch (SocketException e) {
                        // stop() closes the socket, which makes the blocked accept throw
                        // SocketException; this check turns that into a normal loop exit instead
                        // of a logged error.
                        if (serverSocket != null && serverSocket.isClosed())
                            break;
                        PluginLogger.error("SocketException while running self-host", e);
                    } catch (Throwable ex) {
                        PluginLogger.error("Uncaught error while running self-host", ex);
                    }
                }
                onCompleted.accept(true);
            } catch (BindException ex) {
                running = false;
                PluginLogger.error("\n\n");
                PluginLogger.error("Error running self-host: " + ex.getMessage());
                PluginLogger.error("Make sure the port '" + this.port + "' is not used by another process.");
                PluginLogger.error("\n\n");
                onCompleted.accept(false);
                return;
            } catch (Throwable ex) {
                running = false;
                PluginLogger.error("\n\n");
                PluginLogger.error("Uncaught error running self-host", ex);
                PluginLogger.error("\n\n");
                onCompleted.accept(false);
                return;
            }
        });
    }

    /**
     * Clearing running before close lets the loop end once the blocked accept is interrupted.
     */
    public void stop() {
        running = false;
        try {
            if (serverSocket != null)
                serverSocket.close();
        } catch (Throwable ex) {
            PluginLogger.error("Uncaught error stopping self-host", ex);
        }
    }

}
