/*
 * Keeps prefixed, hidden recipes on the server while controlling what clients see and how recipes
 * are ordered. It registers two packet filters that strip hidden recipes from outgoing packets. It
 * reorders the recipe manager's per-type lists so chosen recipes come first, and reads or writes a
 * furnace's cached recipe id through reflection. It also matches a crafting grid either against
 * the first visible crafting recipe or against one shaped recipe in plain and mirrored form.
 * Shaped patterns are built once per recipe key and stay in patternCache until unregister clears
 * it.
 */
package itemsadder.block;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.ListenerPriority;
import com.google.common.collect.LinkedHashMultimap;
import com.google.common.collect.Maps;

import it.unimi.dsi.fastutil.objects.Object2ObjectOpenHashMap;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.NonNullList;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.Container;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeManager.CachedCheck;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.ShapedRecipePattern;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;

import org.bukkit.Bukkit;
import org.bukkit.NamespacedKey;
import org.bukkit.block.Furnace;
import org.bukkit.craftbukkit.v1_20_R4.block.CraftFurnace;
import org.bukkit.craftbukkit.v1_20_R4.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_20_R4.inventory.CraftInventoryCrafting;
import org.bukkit.craftbukkit.v1_20_R4.inventory.CraftShapedRecipe;
import org.bukkit.craftbukkit.v1_20_R4.util.CraftNamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.RecipeChoice;
import org.bukkit.inventory.ShapedRecipe;

public class RecipeHider extends AbstractRecipeHandler implements ManagedListener {
   /**
    * Looked up once, when the class loads, as the furnace block entity field whose type is
    * RecipeManager.CachedCheck; both furnace methods read the cached check through it.
    */
   static Field cachedCheckField = ReflectionUtil.findFieldByType(AbstractFurnaceBlockEntity.class, RecipeManager.CachedCheck.class);
   /**
    * Set by the first furnace call from the runtime class of the cached check, then shared by
    * every instance because the field is static.
    */
   static Field recipeKeyField;
   /**
    * Maps a Bukkit recipe key to its built ShapedRecipePattern so matchesShapedRecipe builds each
    * pattern only once; a changed recipe keeps its old pattern until unregister clears the map.
    */
   Map<NamespacedKey, ShapedRecipePattern> patternCache = new Object2ObjectOpenHashMap();

   // Recipes whose namespace carries the hidden prefix are kept away from clients.
   private static boolean isHidden(RecipeHolder<?> _item) {
      return _item.id().getNamespace().startsWith(AbstractRecipeHandler.FAKE_PREFIX);
   }

   @Override
   public void register() {
      // Full recipe-list updates go through RecipeUpdatePacketFilter at NORMAL priority.
      // Recipe-book packets go through RecipeBookPacketFilter at LOWEST, which ProtocolLib calls
      // before listeners of higher priority.
      this.recipeUpdateFilter = new RecipeUpdatePacketFilter(this, this.plugin, ListenerPriority.NORMAL, new PacketType[]{PacketType.Play.Server.RECIPE_UPDATE});
      this.recipeBookFilter = new RecipeBookPacketFilter(this, this.plugin, ListenerPriority.LOWEST, new PacketType[]{PacketType.Play.Server.RECIPES});
      this.registerPacketFilters();
   }

   @Override
   public void unregister() {
      ManagedListener.super.unregister();
      this.unregisterPacketFilters();
      // Clearing the cache makes patterns rebuild from the registered recipes after the next
      // register.
      this.patternCache.clear();
   }

   @Override
   public Object getRecipeByKey(NamespacedKey _key) {
      // Looks the key up in the live recipe manager; an unknown key yields null, which
      // setFurnaceRecipeKey turns into a null cached id.
      return MinecraftServer.getServer().getRecipeManager().byKey(CraftNamespacedKey.toMinecraft(_key)).orElse(null);
   }

   @Override
   public Object toResourceLocation(NamespacedKey _key) {
      // The key's namespace:path string form is parsed back into a ResourceLocation.
      return new ResourceLocation(_key.toString());
   }

   @Override
   public void awardRecipes(Player _player2, List _list) {
      ((CraftPlayer)_player2).getHandle().awardRecipes(_list);
   }

   @Override
   public void moveLastRecipeToFront(RecipeCategory _cat) {
      Object type;
      switch (_cat) {
         case CRAFTING:
            type = RecipeType.CRAFTING;
            break;
         case SMELTING:
            type = RecipeType.SMELTING;
            break;
         case BLASTING:
            type = RecipeType.BLASTING;
            break;
         case SMOKING:
            type = RecipeType.SMOKING;
            break;
         case CAMPFIRE_COOKING:
            type = RecipeType.CAMPFIRE_COOKING;
            break;
         case STONECUTTING:
            type = RecipeType.STONECUTTING;
            break;
         case SMITHING:
            type = RecipeType.SMITHING;
            break;
         default:
            throw new MatchException((String)null, (Throwable)null);
      }

      RecipeType<?> recipeType = (RecipeType)type;
      RecipeManager recipeManager = MinecraftServer.getServer().getRecipeManager();
      // reduce((a, b) -> b) keeps the last element, so despite its name first holds the last
      // recipe of this type; a type with no recipes leaves it absent and nothing changes.
      Optional<RecipeHolder<?>> first = recipeManager.byType.get(recipeType).stream().reduce((a, b) -> b);
      if (first.isPresent()) {
         RecipeHolder<?> lastRecipe = (RecipeHolder)first.get();
         // A copy of the whole multimap is reordered and then swapped into the manager, rather
         // than the manager's map being edited in place.
         LinkedHashMultimap<RecipeType<?>, RecipeHolder<?>> newMap = LinkedHashMultimap.create(recipeManager.byType);
         // This put changes nothing, since lastRecipe is already a value under this key.
         newMap.put(recipeType, lastRecipe);
         List<RecipeHolder<?>> collect = new LinkedList(newMap.get(recipeType));
         // The list now holds lastRecipe twice. LinkedHashMultimap keeps each value once per key,
         // so replaceValues keeps the front copy and drops the tail one: [A, B, C] becomes [C, A,
         // B, C] and then [C, A, B].
         collect.addFirst(lastRecipe);
         newMap.replaceValues(recipeType, collect);
         recipeManager.byType = newMap;
      }

   }

   @Override
   public void promoteHiddenRecipes() {
      RecipeCategory[] categories;
      int length = (categories = RecipeCategory.values()).length;

      for(int index = 0; index < length; ++index) {
         RecipeCategory _cat2 = categories[index];
         Object type;
         switch (_cat2) {
            case CRAFTING:
               type = RecipeType.CRAFTING;
               break;
            case SMELTING:
               type = RecipeType.SMELTING;
               break;
            case BLASTING:
               type = RecipeType.BLASTING;
               break;
            case SMOKING:
               type = RecipeType.SMOKING;
               break;
            case CAMPFIRE_COOKING:
               type = RecipeType.CAMPFIRE_COOKING;
               break;
            case STONECUTTING:
               type = RecipeType.STONECUTTING;
               break;
            case SMITHING:
               type = RecipeType.SMITHING;
               break;
            default:
               throw new MatchException((String)null, (Throwable)null);
         }

         RecipeType<?> recipeType = (RecipeType)type;
         RecipeManager recipeManager = MinecraftServer.getServer().getRecipeManager();
         // Hidden recipes are collected in their current order before any reordering starts.
         List<RecipeHolder<?>> hiddenRecipes = recipeManager.byType.get(recipeType).stream().filter(RecipeHider::isHidden).toList();
         if (!hiddenRecipes.isEmpty()) {
            LinkedHashMultimap<RecipeType<?>, RecipeHolder<?>> newMap = LinkedHashMultimap.create(recipeManager.byType);
            Iterator iterator = hiddenRecipes.iterator();

            // Each hidden recipe is moved to the front in turn, so they end up first in reverse
            // order: [A, h1, B, h2] becomes [h1, A, B, h2], then [h2, h1, A, B].
            while(iterator.hasNext()) {
               RecipeHolder<?> hiddenRecipe = (RecipeHolder)iterator.next();
               newMap.put(recipeType, hiddenRecipe);
               List<RecipeHolder<?>> collect = new LinkedList(newMap.get(recipeType));
               collect.addFirst(hiddenRecipe);
               newMap.replaceValues(recipeType, collect);
               // newMap is the same object on every pass, so the manager holds the final order
               // once the loop ends.
               recipeManager.byType = newMap;
            }
         }
      }

   }

   @Override
   public NamespacedKey getFurnaceRecipeKey(Furnace furnace) {
      CraftFurnace cf = (CraftFurnace)furnace;
      AbstractFurnaceBlockEntity furnaceEntity = (AbstractFurnaceBlockEntity)cf.getTileEntity();
      // Reads the furnace's cached recipe check through the field found when the class loaded.
      CachedCheck cachedRecipe = (CachedCheck)ReflectionUtil.readField(cachedCheckField, furnaceEntity);
      if (recipeKeyField == null) {
         // Searches the runtime class of the check for its ResourceLocation field, only on the
         // first call.
         recipeKeyField = ReflectionUtil.findFieldByType(cachedRecipe.getClass(), ResourceLocation.class);
      }

      assert recipeKeyField != null;

      // The instanceof test turns a null cached id into a null result, and an id that the recipe
      // manager no longer knows also gives null.
      if (ReflectionUtil.readField(recipeKeyField, cachedRecipe) instanceof ResourceLocation rl) {
         if (MinecraftServer.getServer().getRecipeManager().byKey(rl).isPresent()) {
            // Converts the id to a Bukkit key, so ns:path gives NamespacedKey(ns, path).
            return new NamespacedKey(rl.getNamespace(), rl.getPath());
         }
      }

      return null;
   }

   @Override
   public void setFurnaceRecipeKey(Furnace furnace, NamespacedKey _key) {
      CraftFurnace cf = (CraftFurnace)furnace;
      AbstractFurnaceBlockEntity furnaceEntity = (AbstractFurnaceBlockEntity)cf.getTileEntity();
      CachedCheck cachedRecipe = (CachedCheck)ReflectionUtil.readField(cachedCheckField, furnaceEntity);
      if (recipeKeyField == null) {
         recipeKeyField = ReflectionUtil.findFieldByType(cachedRecipe.getClass(), ResourceLocation.class);
      }

      assert recipeKeyField != null;

      RecipeHolder<?> item = (RecipeHolder)this.getRecipeByKey(_key);
      // A key with no registered recipe clears the cached id by writing null.
      ReflectionUtil.writeField(recipeKeyField, cachedRecipe, item == null ? null : item.id());
   }

   @Override
   public Set<String> filterRecipeIds(Set<String> _namespaces) {
      RecipeManager rm = MinecraftServer.getServer().getRecipeManager();
      HashSet<String> toSend = new HashSet();
      // Only crafting recipes are scanned, and hidden ones are included whenever their namespace
      // is in the given set.
      Iterator iterator = ((Collection)rm.byType.get(RecipeType.CRAFTING)).iterator();

      while(true) {
         RecipeHolder<?> holder;
         do {
            if (!iterator.hasNext()) {
               return toSend;
            }

            holder = (RecipeHolder)iterator.next();
         } while(!_namespaces.contains(holder.id().getNamespace()));

         // Ids are added as namespace:path strings; an empty namespace set gives an empty result,
         // and the set drops duplicates.
         toSend.add(holder.id().toString());
      }
   }

   @Override
   public String findMatchingRecipe(CraftingInventory inventory) {
      CraftInventoryCrafting inv = (CraftInventoryCrafting)inventory;
      InventoryHolder invOwner = inv.getInventory().getOwner();
      // Only grids owned by a CraftPlayer are checked, because the player's level is needed for
      // the test; any other owner gives null.
      if (!(invOwner instanceof CraftPlayer)) {
         return null;
      } else {
         CraftPlayer p = (CraftPlayer)invOwner;
         MinecraftServer mcServer = MinecraftServer.getServer();
         RecipeManager recipeManager = mcServer.getRecipeManager();
         Container matrixInv = inv.getMatrixInventory();
         Level level = p.getHandle().level();
         // Crafting recipes are scanned in the recipe manager's current order, so the reordering
         // methods above decide which matching recipe is found first.
         Iterator iterator = ((Collection)recipeManager.byType.get(RecipeType.CRAFTING)).iterator();

         RecipeHolder<?> recipeHolder;
         Recipe recipe;
         do {
            do {
               if (!iterator.hasNext()) {
                  return null;
               }

               // Hidden recipes are skipped. The first remaining recipe whose test accepts the
               // grid and level wins, and null comes back when none does.
               recipeHolder = (RecipeHolder)iterator.next();
               recipe = (Recipe)recipeHolder.value();
            } while(recipeHolder.id().getNamespace().startsWith(AbstractRecipeHandler.FAKE_PREFIX));
         } while(!recipe.a(matrixInv, level));

         return recipeHolder.id().toString();
      }
   }

   @Override
   public boolean matchesShapedRecipe(ShapedRecipe requiredRecipe, CraftingInventory inventory) {
      CraftInventoryCrafting inv = (CraftInventoryCrafting)inventory;
      CraftingContainer matrixInventory = (CraftingContainer)inv.getMatrixInventory();
      // On the first call for a key, the pattern is built from the registered Bukkit recipe: its
      // shape and choices become pattern rows, null choices are removed, and the remaining choices
      // are turned into vanilla ingredients.
      ShapedRecipePattern pattern = (ShapedRecipePattern)this.patternCache.computeIfAbsent(requiredRecipe.getKey(), (__) -> {
         CraftShapedRecipe craftRecipe = (CraftShapedRecipe)Bukkit.getRecipe(requiredRecipe.getKey());
         Map<Character, RecipeChoice> choiceMap = craftRecipe.getChoiceMap();
         String[] patterns = FurnaceTracker.buildPattern(craftRecipe.getShape(), choiceMap);
         // Null choices are removed only after the rows are built, so buildPattern still sees
         // them.
         choiceMap.values().removeIf(Objects::isNull);
         // transformValues returns a view that converts each choice when it is read, not a
         // converted copy.
         Map<Character, Ingredient> finalMap = Maps.transformValues(choiceMap, (given) -> craftRecipe.toNMS(given, false));
         return ShapedRecipePattern.of(finalMap, patterns);
      });

      // Slides the pattern over every offset where it fits. A 2x1 pattern in a 3x3 grid gives
      // width offsets 0 and 1 and height offsets 0 to 2, which is six places; each is tried
      // mirrored and then plain, so there are up to twelve checks.
      for(int widthOffset = 0; widthOffset <= matrixInventory.getWidth() - pattern.width(); ++widthOffset) {
         for(int heightOffset = 0; heightOffset <= matrixInventory.getHeight() - pattern.height(); ++heightOffset) {
            if (this.matchesAt(matrixInventory, widthOffset, heightOffset, pattern.ingredients(), pattern.width(), pattern.height(), true)) {
               return true;
            }

            if (this.matchesAt(matrixInventory, widthOffset, heightOffset, pattern.ingredients(), pattern.width(), pattern.height(), false)) {
               return true;
            }
         }
      }

      return false;
   }

   /**
    * Tests one placement by walking every grid cell. Cells inside the placed pattern must match
    * its ingredient, read mirrored left to right when flip is set, and cells outside must be
    * empty. For a pattern of width 3 with flip, cell (0, 1) reads index 3 - 0 - 1 + 1*3 = 5, the
    * right end of row 1, instead of index 3.
    */
   private boolean matchesAt(CraftingContainer inventory, int widthOffset, int heightOffset, NonNullList<Ingredient> recipeIngredients, int recipeWidth, int recipeHeight, boolean flip) {
      for(int i = 0; i < inventory.getWidth(); ++i) {
         for(int j = 0; j < inventory.getHeight(); ++j) {
            int recipeX = i - widthOffset;
            int recipeY = j - heightOffset;
            // Cells outside the placed pattern keep EMPTY, which matchesIngredient accepts only
            // for an empty stack.
            Ingredient ingredient = Ingredient.EMPTY;
            if (recipeX >= 0 && recipeY >= 0 && recipeX < recipeWidth && recipeY < recipeHeight) {
               if (flip) {
                  ingredient = (Ingredient)recipeIngredients.get(recipeWidth - recipeX - 1 + recipeY * recipeWidth);
               } else {
                  ingredient = (Ingredient)recipeIngredients.get(recipeX + recipeY * recipeWidth);
               }
            }

            // Grid slots are stored row by row, so cell (i, j) sits at i + j * grid width.
            ItemStack itemStack = inventory.getItem(i + j * inventory.getWidth());
            if (!matchesIngredient(ingredient, itemStack)) {
               return false;
            }
         }
      }

      return true;
   }

   // Each item of the ingredient is compared in turn until one matches.
   private static boolean matchesIngredient(Ingredient recipeToMatch, ItemStack ingredientToMatch) {
      // A null stack never matches, not even an empty ingredient.
      if (ingredientToMatch == null) {
         return false;
      } else if (recipeToMatch.isEmpty()) {
         return ingredientToMatch.isEmpty();
      } else {
         ItemStack[] items;
         int length = (items = recipeToMatch.getItems()).length;

         for(int i = 0; i < length; ++i) {
            ItemStack matchingStack = items[i];
            if (matchingStack.getItem() != ingredientToMatch.getItem()) {
               continue;
            }

            // A candidate is skipped when exactly one of the two stacks carries component changes.
            boolean matchingHasNoPatch = matchingStack.getComponentsPatch().isEmpty();
            boolean ingredientHasNoPatch = ingredientToMatch.getComponentsPatch().isEmpty();
            if (matchingHasNoPatch != ingredientHasNoPatch) {
               continue;
            }

            // When both stacks are custom items, only ItemChecker's custom identity decides, and a
            // mismatch moves on without the exact component comparison.
            if (ItemChecker.isCustomItem(matchingStack) && ItemChecker.isCustomItem(ingredientToMatch)) {
               if (ItemChecker.isSameCustomItem(matchingStack, ingredientToMatch)) {
                  return true;
               }
               continue;
            }

            // Otherwise the item and all of its components must be equal.
            if (ItemStack.isSameItemSameComponents(matchingStack, ingredientToMatch)) {
               return true;
            }
         }

         return false;
      }
   }
}
