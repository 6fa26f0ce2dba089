package ia.sh.com.alessiodp.libby;

/**
 * A class to get some accessible information about Libby.
 */
public class LibbyProperties {
    /**
     * The Libby version.
     */
    public static final String VERSION = "2.0.0-SNAPSHOT";

    /**
     * The User-Agent header used for HTTP requests.
     */
    public static final String HTTP_USER_AGENT = "libby/" + VERSION;
}
