/*
 * Reads the lobfile.api_key entry of secret.yml through ConfigFile into the static api_key field
 * when load() runs.
 */
package itemsadder.block;

import dev.lone.itemsadder.Main;

public class ApiKeyConfig {
   public static String api_key;

   static void load() {
      ConfigFile configFile = new ConfigFile(Main.getInstance(), true, "secret.yml", true, true);
      api_key = configFile.getString("lobfile.api_key");
   }
}
