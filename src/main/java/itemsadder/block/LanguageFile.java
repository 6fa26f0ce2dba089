/*
 * Loads a locale's messages from lang/<locale>.yml. For any locale other than "en", it also loads
 * lang/en.yml, copies the English keys this file lacks into it, and saves. Lookups check this file
 * first, then the English fallback. Otherwise they report the missing key and return a default:
 * the key itself, or null, depending on the method. The short getters below delegate to get,
 * translateOrDefault or getForPlayer.
 */
package itemsadder.block;

import net.kyori.adventure.text.Component;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public class LanguageFile extends ConfigFile {

   /**
    * Null for the "en" locale, so English lookups go straight from this file to the missing-key
    * report.
    */
   ConfigFile fallback;

   public LanguageFile(Plugin plugin, String locale, boolean updateFile) {
      super(plugin, true, "lang/" + locale + ".yml", updateFile, true);
      this.loadFallback(locale);
   }

   private void loadFallback(String locale) {
      if (!locale.equals("en")) {

         this.fallback = new ConfigFile(this.plugin, true, "lang/en.yml", true, true, false);

         // copy keys missing in this locale from the English file
         this.fallback.getKeys().forEach((key) -> {
            if (!this.hasKey(key)) {
               this.set(key, this.fallback.getRawString(key));
            }
         });

         this.save();
      }
   }

   public String get(String key) {
      // With a null default, a key found in neither file is reported and null is returned.
      return this.get(key, (String)null);
   }

   public String get(String key, String defaultValue) {
      if (this.hasKey(key)) {
         return this.getString(key);
      } else {
         if (this.fallback != null) {
            if (this.fallback.hasKey(key)) {
               return this.fallback.getString(key);
            }
         }

         this.reportMissingKey(key);
         return defaultValue;
      }
   }

   /**
    * Same lookup order as get, but the missing-key report is optional. With logIfDefault false, a
    * miss returns defVal silently.
    */
   public String translateOrDefault(String key, String defVal, boolean logIfDefault) {
      if (this.hasKey(key)) {
         return this.getString(key);
      } else {
         if (this.fallback != null) {
            if (this.fallback.hasKey(key)) {
               return this.fallback.getString(key);
            }
         }

         if (logIfDefault) {
            this.reportMissingKey(key);
         }

         return defVal;
      }
   }

   public Component getComponent(String key) {
      if (this.hasKey(key)) {
         return ComponentConverter.toComponent(this.getRawString(key));
      } else {
         if (this.fallback != null) {
            if (this.fallback.hasKey(key)) {
               return ComponentConverter.toComponent(this.fallback.getRawString(key));
            }
         }

         this.reportMissingKey(key);
         // On a miss, the key text itself becomes the component, so this method does not return
         // null for a missing key.
         return ComponentConverter.toComponent(key);
      }
   }

   public String getForPlayer(String key, Player player) {
      // A key missing from both files is shown as the key text itself.
      return this.get(key, key).replace("{player}", player.getName());
   }

   // Names the callers use for the lookups above.

   public String getMessage(String key) {
      return this.get(key);
   }

   public String getText(String key) {
      return this.get(key);
   }

   public String getEntry(String key, String defaultValue) {
      return this.get(key, defaultValue);
   }

   public String getEntry(String key, String defaultValue, boolean logIfDefault) {
      return this.translateOrDefault(key, defaultValue, logIfDefault);
   }

   public String getTextFor(String key, Player player) {
      return this.getForPlayer(key, player);
   }

   public String getPlayerMessage(String key, Player player) {
      return this.getForPlayer(key, player);
   }

   /**
    * Checks both files without reporting anything, unlike the getters, so it can probe keys that
    * may be absent.
    */
   public boolean hasEntry(String key) {
      return this.hasKey(key) || (this.fallback != null && this.fallback.hasKey(key));
   }

   void reportMissingKey(String key) {
      this.reportMissingProperty(key);
   }

   /**
    * Adds the keys of the bundled file that this file lacks; true if any was added.
    */
   public boolean addMissingKeys() {
      // getKeys(true) counts keys at every depth. For example, 120 keys before the sync and 123
      // after returns true, and an unchanged count returns false.
      int before = this.getConfig().getKeys(true).size();
      this.syncWithResource();
      return this.getConfig().getKeys(true).size() > before;
   }
}
