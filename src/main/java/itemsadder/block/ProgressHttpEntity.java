/*
 * Wraps an Apache HttpEntity so that writing it can report progress. writeWithProgress wraps the
 * target stream in a ProgressOutputStream that passes running byte totals to the listener, unless
 * the stream already is one; the inherited writeTo reports nothing.
 */
package itemsadder.block;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

public class ProgressHttpEntity extends HttpEntityWrapper {
    private final ProgressListener listener;

    public ProgressHttpEntity(HttpEntity wrapped, ProgressListener listener) {
        super(wrapped);
        this.listener = listener;
    }

    // Writes the wrapped entity, reporting the written byte count to the listener.
    public void writeWithProgress(OutputStream outStream) throws IOException {
        wrappedEntity.writeTo(outStream instanceof ProgressOutputStream ? outStream : new ProgressOutputStream(outStream, listener));
    }
}
