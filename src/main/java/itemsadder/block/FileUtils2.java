package itemsadder.block;

import java.io.File;
import java.util.function.Consumer;

public class FileUtils2 {
   /**
    * The consumer runs only after a successful delete. A file that does not exist is skipped
    * without logging.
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
}
