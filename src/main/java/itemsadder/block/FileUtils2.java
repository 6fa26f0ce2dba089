/*
 * Deletes files with a follow-up callback and extracts zip archives into a directory. Failures are
 * reported through PluginLogger instead of being thrown to the caller.
 */
package itemsadder.block;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.function.Consumer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class FileUtils2 {
   /**
    * The consumer runs only after a successful delete. A missing file does nothing and logs
    * nothing, and a failed delete logs and skips the consumer.
    */
   public static void deleteThen(File file, Consumer consumer) {
      if (file.exists()) {
         if (file.delete()) {
            consumer.accept(file);
         } else {
            PluginLogger.error("Failed to delete file, probably no permission. " + file.getAbsolutePath());
         }
      }
   }

   /**
    * Extracts every entry of the zip into destDir; entries that would land outside it are skipped.
    */
   public static void unzip(File zip, File destDir) {
      Path root = destDir.toPath().toAbsolutePath().normalize();
      try (ZipFile zipFile = new ZipFile(zip)) {
         Enumeration<? extends ZipEntry> entries = zipFile.entries();
         while (entries.hasMoreElements()) {
            ZipEntry entry = entries.nextElement();
            // Normalizing collapses ".." parts, so an entry named "../x" resolves above root and
            // fails the startsWith check below.
            Path target = root.resolve(entry.getName()).normalize();
            if (!target.startsWith(root)) {
               continue;
            }
            if (entry.isDirectory()) {
               Files.createDirectories(target);
               continue;
            }
            // An entry can arrive without a preceding directory entry, so parent folders are
            // created for every file.
            Files.createDirectories(target.getParent());
            try (InputStream in = zipFile.getInputStream(entry)) {
               Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
            }
         }
      } catch (IOException e) {
         // An IOException stops the loop, and files already written stay in place.
         PluginLogger.error("Failed to unzip " + zip.getAbsolutePath(), e);
      }
   }
}
