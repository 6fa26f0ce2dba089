/*
 * Unchecked exception for a malformed or non-GET request line, which SelfHostHandler answers with
 * a 405 page.
 */
package itemsadder.block;

public class WebRequestException extends RuntimeException {
    public WebRequestException(String message) {
        super(message);
    }
}
