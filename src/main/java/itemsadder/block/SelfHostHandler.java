/*
 * Serves files under a web root over HTTP/1.0, one accepted socket per thread started by the
 * constructor. run parses the GET request line and may read headers to filter non-game clients and
 * consult the rate limiter shared by all handlers. It then refuses blocked path substrings, maps
 * the path into webRoot, and streams the file, redirects a directory, or writes a 404, 401 or 405
 * page. Other errors are logged rather than propagated.
 */
package itemsadder.block;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.Socket;
import java.net.SocketException;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;

class SelfHostHandler extends Thread {
    private final File webRoot;
    private final Socket socket;

    /**
     * A request path containing any of these substrings gets a 401, blocking parent-directory
     * steps, home shortcuts and percent-encoded characters before the path reaches the file
     * system.
     */
    private static final String[] blockedPatterns = {
            "..",
            "./",
            "/.",
            "~",
            ";",
            "|",
            "%"
    };

    /**
     * Shared by every handler thread. run calls allow on it when rate limiting is on, so it must
     * be configured first, as SelfHostServer's constructor does.
     */
    static RateLimiter rateLimiter;

    /**
     * Always builds a fresh limiter, discarding earlier counts, but logs the limits only when rate
     * limiting is enabled.
     */
    public static void configureRateLimit(int maxRequests, int periodSeconds) {
        SelfHostHandler.rateLimiter = new RateLimiter(maxRequests, periodSeconds);

        if (ItemsAdderSettings.rateLimitEnabled) {
            PluginLogger.log("[SelfHost] Rate limiter: max " + maxRequests + " requests / " + periodSeconds + "s.");

            if (ItemsAdderSettings.cooldownEnabled) {
                PluginLogger.log("[SelfHost] Clients exceeding " + ItemsAdderSettings.cooldownTriggerFailures + " times will be blocked for " + ItemsAdderSettings.cooldownDurationMinutes + "m.");
            }
        }
    }

    public SelfHostHandler(Socket socket, File webRoot) {
        this.socket = socket;
        this.webRoot = webRoot;
        this.start();
    }

    @Override
    public void run() {
        String requestString = null;
        try (PrintStream out = new PrintStream(new BufferedOutputStream(socket.getOutputStream()))) {
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream()))) {
                try {
                    requestString = reader.readLine();
                    if (requestString == null)
                        throw new WebRequestException("Null request string. Failed to initialize.");

                    StringTokenizer tokenizer = new StringTokenizer(requestString);
                    // The request line must start with GET in any case and have a second token.
                    // "GET /pack.zip HTTP/1.1" keeps /pack.zip as the path; other methods get a
                    // 405 page.
                    if (!tokenizer.hasMoreElements() || !tokenizer.nextToken().equalsIgnoreCase("GET") || !tokenizer.hasMoreElements())
                        throw new WebRequestException("Invalid request string. Failed to parse tokens.");

                    requestString = tokenizer.nextToken();

                    Map<String, String> headers = null;
                    // Headers are read only when a check needs them, so headers is non-null
                    // exactly when either flag is set, which the blocks below rely on. Lines that
                    // don't split into exactly two parts on ": " are skipped, and reading stops at
                    // the blank line.
                    if (ItemsAdderSettings.blockNonGameRequests || ItemsAdderSettings.rateLimitEnabled) {
                        headers = new HashMap<>();
                        String line;
                        while ((line = reader.readLine()) != null && !line.trim().isEmpty()) {
                            String[] headerParts = line.split(": ");
                            if (headerParts.length == 2)
                                headers.put(headerParts[0], headerParts[1]);
                        }
                    }

                    // Each rejection writes a bare 401 status line. Together these checks admit
                    // only agents starting with "Minecraft Java", without bot, Bot or BOT, that
                    // send all four X-Minecraft headers.
                    if (ItemsAdderSettings.blockNonGameRequests) {
                        if (!headers.containsKey("User-Agent")) {
                            out.println("HTTP/1.0 401 Unauthorized");
                            out.close();
                            return;
                        }
                        String userAgent = headers.get("User-Agent");
                        if (userAgent.contains("bot") || userAgent.contains("Bot") || userAgent.contains("BOT")) {
                            out.println("HTTP/1.0 401 Unauthorized");
                            out.close();
                            return;
                        }
                        if (!userAgent.startsWith("Mozilla") && !userAgent.startsWith("Minecraft")) {
                            out.println("HTTP/1.0 401 Unauthorized");
                            out.close();
                            return;
                        }
                        if (!headers.containsKey("X-Minecraft-Username")
                                || !headers.containsKey("X-Minecraft-UUID")
                                || !headers.containsKey("X-Minecraft-Version")
                                || !headers.containsKey("X-Minecraft-Version-ID")
                                || !headers.containsKey("User-Agent")
                                || !headers.get("User-Agent").startsWith("Minecraft Java")) {
                            out.println("HTTP/1.0 401 Unauthorized");
                            out.close();
                            return;
                        }
                    }

                    // Clients are keyed by remote IP plus the X-Minecraft-UUID header, or the
                    // User-Agent when that header is absent, hashed into a name-based UUID. Denied
                    // requests get no response; the enclosing try-with-resources closes the
                    // streams.
                    if (ItemsAdderSettings.rateLimitEnabled) {
                        String remote = socket.getInetAddress().getHostAddress();
                        String id = remote;
                        if (headers.containsKey("X-Minecraft-UUID"))
                            id += "_" + headers.get("X-Minecraft-UUID");
                        else
                            id += "_" + headers.get("User-Agent");

                        if (!rateLimiter.allow(remote, UUID.nameUUIDFromBytes(id.getBytes()))) {
                            return;
                        }
                    }

                    for (String pattern : blockedPatterns) {
                        if (requestString.contains(pattern))
                            throw new SecurityException();
                    }

                    // A trailing slash serves that folder's index.html, and a bare directory path
                    // is redirected below: "/packs" gets a 301 to "/packs/", whose next request
                    // serves packs/index.html.
                    if (requestString.endsWith("/"))
                        requestString += "index.html";

                    if (requestString.contains("?"))
                        requestString = requestString.split("\\?")[0];

                    // Stripping every leading slash makes the path resolve relative to webRoot
                    // instead of as an absolute path.
                    while (requestString.indexOf("/") == 0)
                        requestString = requestString.substring(1);

                    requestString = StringUtils.replace(requestString, "/", File.separator);
                    File fileToServe = new File(webRoot, requestString);

                    // A missing or unreadable file makes FileInputStream throw
                    // FileNotFoundException, which is answered below with 404.
                    if (!fileToServe.isDirectory()) {
                        try (InputStream inputStream = new FileInputStream(fileToServe)) {
                            String mimeType = URLConnection.guessContentTypeFromName(requestString);
                            long contentLength = fileToServe.length();

                            // Fallback for when the JDK can't guess from the file name; unknown
                            // extensions are sent as text/plain.
                            if (mimeType == null) {
                                if (requestString.endsWith(".html") || requestString.endsWith(".htm"))
                                    mimeType = "text/html";
                                else if (requestString.endsWith(".jpg") || requestString.endsWith(".jpeg"))
                                    mimeType = "image/jpeg";
                                else if (requestString.endsWith(".gif"))
                                    mimeType = "image/gif";
                                else if (requestString.endsWith(".class"))
                                    mimeType = "application/octet-stream";
                                else if (requestString.endsWith(".zip"))
                                    mimeType = "application/zip";
                                else
                                    mimeType = "text/plain";
                            }

                            out.print("HTTP/1.0 200 OK\r\n"
                                    + "Content-Type: " + mimeType + "\r\n"
                                    + "Content-Length: " + contentLength + "\r\n"
                                    + "\r\n");

                            byte[] buffer = new byte[4096];
                            int read;
                            // Copies in 4 KiB chunks until read returns -1 at end of file, so a
                            // large pack is not held in memory whole.
                            while ((read = inputStream.read(buffer)) > 0)
                                out.write(buffer, 0, read);

                            out.close();
                        }
                    } else {
                        // Separators become slashes again for the URL, and the trailing slash in
                        // Location sends the next request down the index.html branch.
                        requestString = StringUtils.replace(requestString, "\\", "/");
                        out.print("HTTP/1.0 301 Moved Permanently\r\n"
                                + "Location: /" + requestString + "/\r\n"
                                + "\r\n");
                        out.close();
                    }
                } catch (FileNotFoundException e) {
                    out.println("HTTP/1.0 404 Not Found\r\n"
                            + "Content-Type: text/html\r\n"
                            + "\r\n"
                            + "<html><head></head><body>" + PathUtils.escapeHtml(requestString) + " not found\n"
                            + "</body></html>");
                    out.close();
                } catch (SecurityException e) {
                    out.println("HTTP/1.0 401 Unauthorized\r\n"
                            + "Content-Type: text/html\r\n"
                            + "\r\n"
                            + "<html><head></head><body>No permission for path: "
                            + PathUtils.escapeHtml(requestString) + "\n"
                            + "</body></html>");
                    out.close();
                } catch (WebRequestException e) {
                    // Raised for an empty or non-GET request line; requestString then holds null
                    // or the whole raw line.
                    out.println("HTTP/1.0 405 Method Not Allowed\r\n"
                            + "Content-Type: text/html\r\n"
                            + "\r\n"
                            + "<html><head></head><body>Invalid request: "
                            + PathUtils.escapeHtml(requestString) + "\n"
                            + "</body></html>");
                    out.close();
                }
            }
        } catch (SocketException e) {
            // A client dropping the connection is expected and not logged; other socket errors
            // are.
            if (!e.getMessage().equals("Connection reset"))
                PluginLogger.error("Unexpected error while handling webserver request: ", e);
        } catch (IOException e) {
            PluginLogger.error("Unexpected I/O error while handling webserver request: ", e);
        } catch (Throwable e) {
            PluginLogger.error("Unexpected error while handling webserver request: ", e);
        }
    }
}
