/*
 * Writes a RenderedImage to a file with the first ImageIO writer that supports both the image's
 * type and the named format, and returns false when none does. Once opened, the output stream and
 * the writer are released in finally blocks, even when writing throws.
 */
package itemsadder.block;

import java.awt.image.RenderedImage;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import javax.imageio.IIOException;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

public class ImageUtils {

   public static boolean writeImage(RenderedImage image, String formatName, File output) throws IOException {
      if (output == null) {
         throw new IllegalArgumentException("output == null!");
      } else {
         javax.imageio.ImageWriter writer = findImageWriter(image, formatName);
         if (writer == null) {
            return false;
         } else {
            // ImageIO returns null here when no stream provider accepts a File, and that case
            // becomes an IIOException.
            ImageOutputStream imageOutput = ImageIO.createImageOutputStream(output);
            if (imageOutput == null) {
               throw new IIOException("Can't create an ImageOutputStream!");
            } else {
               try {
                  return writeWith(image, writer, imageOutput);
               } finally {
                  imageOutput.close();
               }

            }
         }
      }
   }

   private static ImageWriter findImageWriter(RenderedImage image, String formatName) {
      // Only the first matching writer is used. An empty iterator yields null, which makes
      // writeImage return false before any output stream is opened.
      Iterator iterator = ImageIO.getImageWriters(ImageTypeSpecifier.createFromRenderedImage(image), formatName);
      return iterator.hasNext() ? (ImageWriter)iterator.next() : null;
   }

   private static boolean writeWith(RenderedImage image, ImageWriter writer, ImageOutputStream output) throws IOException {
      if (writer == null) {
         return false;
      } else {
         writer.setOutput(output);

         // Disposing the writer and flushing run even if write throws. The stream itself is closed
         // by the caller.
         try {
            writer.write(image);
         } finally {
            writer.dispose();
            output.flush();
         }

         return true;
      }
   }

}
