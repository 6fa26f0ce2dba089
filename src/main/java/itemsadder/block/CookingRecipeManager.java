/*
 * Registers cooking recipes with Bukkit as furnace, blasting or smoking recipes under keys built
 * from namespace, furnace type and recipe ID, and rejects a second recipe with the same furnace
 * type and ingredient. A custom ingredient also gets a fake recipe on its base material with a
 * stick as result, which lets the furnace accept the item at all. FurnaceTracker connects the two
 * events: the start handler records the started recipe's key per furnace and sets the real cook
 * time, and the smelt handler reads that key to swap a fake result for the custom result or for a
 * copy of the source. Lookups go through the registry's recipe manager, this class's own list, or
 * both.
 */
package itemsadder.block;

import dev.lone.itemsadder.Core.OtherPlugins.CustomCrafting.CustomCraftingWrapper;
import dev.lone.itemsadder.Main;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Keyed;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.block.Block;
import org.bukkit.block.Furnace;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.inventory.FurnaceSmeltEvent;
import org.bukkit.event.inventory.FurnaceStartSmeltEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.BlastingRecipe;
import org.bukkit.inventory.CookingRecipe;
import org.bukkit.inventory.FurnaceInventory;
import org.bukkit.inventory.FurnaceRecipe;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.inventory.RecipeChoice;
import org.bukkit.inventory.SmokingRecipe;
import org.bukkit.plugin.Plugin;

//
//创建一个名为CookingRecipeManager的公共类，实现了RecipeManager2接口和ListenerModule接口
//
public class CookingRecipeManager implements RecipeManager2<CookingRecipeEntry>, ListenerModule {

   //
   //创建了一个ArrayList集合
   //
   public final List recipes = new ArrayList();


   //
   //创建一个HashMap对象recipesByKey，按配方键存储记录
   //
   public final Map recipesByKey = new HashMap();


   //
   //一个私有成员变量，用于存储ItemRegistry类的实例
   //
   private final ItemRegistry registry;


   /**
    * Registering in the constructor means smelt events are handled from construction on.
    */
   public CookingRecipeManager(Plugin plugin, ItemRegistry registry) {

      //
      //保存注册表对象并注册事件监听器
      //
      this.registry = registry;
      EventRegistrar.register(this, plugin);
   }


   @Override
   public void unregister() {
      ListenerModule.super.unregister();

      //
      //清空已注册的记录
      //
      this.recipes.clear();
      this.recipesByKey.clear();
   }


   //
   //返回名称
   //
   @Override
   public String getRecipeType() {
      return "Cooking";
   }


   @Override
   public void onRecipeLoaded(CookingRecipeEntry cookingRecipeEntry, String namespace, String recipeId) {

      //
      //循环遍历recipes
      //
      Iterator iterator = this.recipes.iterator();
      // Duplicate check runs before any key is built; the first stored recipe with the same
      // furnace type and ingredient blocks the new one.
      while(iterator.hasNext()) {
         CookingRecipeEntry r = (CookingRecipeEntry)iterator.next();


         //
         //如果已存在熔炉类型相同并且配料相同的记录
         //
         if (r.furnaceType == cookingRecipeEntry.furnaceType && r.matchesIngredient(cookingRecipeEntry.ingredient.itemStack)) {

            //
            //记录错误
            //
            PluginLogger.error("Cooking recipe '" + cookingRecipeEntry.getKey() + "' not registered. A recipe '" + r.getKey() + "' already exists with the same ingredient. Ingredients must be unique. File: " + r.source.getDisplayPath());
            return;
         }
      }


      //
      //创建一个名为NamespacedKey的对象，使用namespace、熔炉类型和recipeId的值作为构造函数的参数
      //
      NamespacedKey namespacedKey = new NamespacedKey(namespace, cookingRecipeEntry.getFurnaceType().toString().toLowerCase() + "_" + recipeId.toLowerCase());


      // Example: namespace "myns", BLAST_FURNACE and ID "Iron_Dust" give
      // "myns:blast_furnace_iron_dust"; resolveKey checks it against recipesByKey, and a failure
      // is logged and the recipe skipped.
      try {

         //
         //确保键唯一
         //
         namespacedKey = resolveKey(this.recipesByKey, cookingRecipeEntry, namespacedKey, namespace, recipeId);
      } catch (RecipeRegistrationException recipeRegistrationException) {
         PluginLogger.error(recipeRegistrationException.getMessage());
         return;
      }

      cookingRecipeEntry.setKey(namespacedKey);


      Object recipeObj = null;


      //
      //根据熔炉类型创建对应的配方
      //
      switch (cookingRecipeEntry.getFurnaceType()) {
         // Only the three furnace types produce a recipe; any other type leaves it null and
         // nothing is registered.
         case FURNACE:
            recipeObj = new FurnaceRecipe(namespacedKey, cookingRecipeEntry.getStack(), cookingRecipeEntry.getIngredient().getChoice(), cookingRecipeEntry.getExperience(), cookingRecipeEntry.getCookingTime());
            break;
         case BLAST_FURNACE:
            recipeObj = new BlastingRecipe(namespacedKey, cookingRecipeEntry.getStack(), cookingRecipeEntry.getIngredient().getChoice(), cookingRecipeEntry.getExperience(), cookingRecipeEntry.getCookingTime());
            break;
         case SMOKER:
            recipeObj = new SmokingRecipe(namespacedKey, cookingRecipeEntry.getStack(), cookingRecipeEntry.getIngredient().getChoice(), cookingRecipeEntry.getExperience(), cookingRecipeEntry.getCookingTime());
      }


      //
      //将recipeObj的值赋值给名为furnace的Object对象
      //
      Object furnace = recipeObj;


      //
      //判断furnace是否为空
      //
      if (furnace != null) {

         //
         //查找配料对应的自定义物品
         //
         CustomItem customItem = ItemRegistry.getInstance().getCustomItem(cookingRecipeEntry.getIngredient().itemStack);


         //
         //配料是自定义物品时，再按其材质注册一个假配方
         //
         if (customItem != null) {
            // The fake key keeps the real key path but puts FAKE_PREFIX before the namespace,
            // which is how isCustomRecipe and the smelt handler recognise it.
            NamespacedKey key = new NamespacedKey(AbstractRecipeHandler.FAKE_PREFIX + namespacedKey.getNamespace(), namespacedKey.getKey());


            //
            //假配方使用木棍作为占位结果
            //
            ItemStack result = new ItemStack(Material.STICK);


            //
            //创建一个名为choice的MaterialChoice对象，并传递了customItem的getType()方法返回的材质类型作为构造函数的参数
            //
            RecipeChoice.MaterialChoice choice = new RecipeChoice.MaterialChoice(customItem.getType());


            Object furnaceObj = null;

            switch (cookingRecipeEntry.getFurnaceType()) {
               case FURNACE:
                  furnaceObj = new FurnaceRecipe(key, result, choice, cookingRecipeEntry.getExperience(), cookingRecipeEntry.getCookingTime());
                  break;
               case BLAST_FURNACE:
                  furnaceObj = new BlastingRecipe(key, result, choice, cookingRecipeEntry.getExperience(), cookingRecipeEntry.getCookingTime());
                  break;
               case SMOKER:
                  furnaceObj = new SmokingRecipe(key, result, choice, cookingRecipeEntry.getExperience(), cookingRecipeEntry.getCookingTime());
            }

            // The fake recipe always uses 600 and no experience; the real cook time is applied in
            // onFurnaceStartSmelt.
            if (furnaceObj != null) {
               ((CookingRecipe)furnaceObj).setCookingTime(600);
               ((CookingRecipe)furnaceObj).setExperience(0.0F);
               BukkitRecipeUtils.registerBukkitRecipe((Recipe)furnaceObj);
            } else {
               PluginLogger.error("Failed to register fake recipe '" + String.valueOf(key) + "' for custom cooking. Invalid furance type '" + String.valueOf(cookingRecipeEntry.getFurnaceType()) + "'. This is a bug.");
            }
         }

         // The real recipe is grouped and registered, then indexed here by key string and in the
         // registry both by result and by ingredient, which the lookups below depend on.
         cookingRecipeEntry.applyGroup((CookingRecipe)furnace);
         cookingRecipeEntry.registerRecipe((Recipe)furnace);
         this.recipes.add(cookingRecipeEntry);
         this.recipesByKey.put(cookingRecipeEntry.getKey().toString(), cookingRecipeEntry);
         this.registry.recipeManager.addRecipe((CustomRecipe)cookingRecipeEntry);
         this.registry.recipeManager.addIngredientRecipe(cookingRecipeEntry);
      }

      // Logged even when the recipe could not be created above.
      if (Main.configFile.getBoolean("debug.recipes.log-recipes-loading")) {
         if (cookingRecipeEntry.getCustomItem() != null) {
            PluginLogger.log("Registered cooking recipe " + cookingRecipeEntry.getKey() + " for: " + cookingRecipeEntry.getCustomItem().getNamespacedID());
         } else {
            PluginLogger.log("Registered cooking recipe " + cookingRecipeEntry.getKey() + " for: " + String.valueOf(cookingRecipeEntry.getStack().getType()));
         }
      }

   }

   @Override
   public List getRecipesFor(CustomItem customItem) {
      // Served from the registry's index rather than this class's list.
      return this.registry.recipeManager.getRecipes(CookingRecipeEntry.class, customItem);
   }

   @Override
   public List getKeysFor(CustomItem customItem) {
      return this.registry.recipeManager.getIngredients(CookingRecipeEntry.class, customItem);
   }

   /**
    * Result recipes come first; ingredient recipes are appended without duplicates.
    */
   public Set getAllRecipesFor(CustomItem customItem) {
      Set<CookingRecipeEntry> recipeS = new LinkedHashSet<>(this.getRecipesFor(customItem));


      //
      //向调用recipeS对象的集合添加一个新元素
      //
      recipeS.addAll(this.getKeysFor(customItem));


      //
      //返回recipeS
      //
      return recipeS;
   }


   /**
    * Tries the registry's ingredient list for a custom item first, then falls back to a scan of
    * all recipes; furnace type is not checked here.
    */
   public CookingRecipeEntry findRecipeFor(ItemStack itemStack) {

      //
      //定义了一个名为customItem的CustomItem变量
      //
      CustomItem customItem = ItemRegistry.getInstance().getCustomItem(itemStack);


      //
      //customItem不为null
      //
      if (customItem != null) {


         //
         //定义了一个名为compatibleRecipes的LinkedList对象
         //
         LinkedList compatibleRecipes = ItemRegistry.getInstance().recipeManager.getIngredientList(customItem);


         //
         //目标compatibleRecipes不为空
         //
         if (compatibleRecipes != null) {
            for (CustomRecipe customRecipe : (LinkedList<CustomRecipe>)compatibleRecipes) {

               //
               //customRecipe是CookingRecipeEntry的实例，并且将其引用赋值给名为r的变量
               //
               if (customRecipe instanceof CookingRecipeEntry r && r.matchesIngredient(itemStack)) {
                  return r;
               }
            }
         }
      }

      Iterator iterator = this.recipes.iterator();

      while(iterator.hasNext()) {
         CookingRecipeEntry r = (CookingRecipeEntry)iterator.next();
         if (r.matchesIngredient(itemStack)) {
            return r;
         }
      }

      return null;
   }

   /**
    * True for fake recipes and for vanilla recipes in the minecraft namespace.
    */
   public boolean isManagedRecipe(Recipe recipe) {
      if (recipe instanceof Keyed) {
         return ((Keyed)recipe).getKey().getNamespace().startsWith(AbstractRecipeHandler.FAKE_PREFIX) || ((Keyed)recipe).getKey().getNamespace().equals("minecraft");
      } else {
         return false;
      }
   }

   /**
    * True only for the fake recipes registered for custom ingredients.
    */
   public boolean isCustomRecipe(Recipe recipe) {
      if (recipe instanceof Keyed) {
         return ((Keyed)recipe).getKey().getNamespace().startsWith(AbstractRecipeHandler.FAKE_PREFIX);
      } else {
         return false;
      }
   }

   /**
    * Runs last and skips cancelled events.
    */
   @EventHandler(
           ignoreCancelled = true,
           priority = EventPriority.MONITOR
   )
   private void onFurnaceStartSmelt(FurnaceStartSmeltEvent furnaceStartSmeltEvent) {

      //
      //定义了一个名为recipe的CookingRecipe变量
      //
      CookingRecipe recipe = furnaceStartSmeltEvent.getRecipe();


      //
      //定义了一个名为source的变量，并使用调用furnaceStartSmeltEvent的getSource()方法返回的ItemStack对象作为值
      //
      ItemStack source = furnaceStartSmeltEvent.getSource();


      //
      //所创建的变量是一个Furnace对象的引用，它将指向furnace的状态
      //
      if (furnaceStartSmeltEvent.getBlock().getState() instanceof Furnace) {

         Furnace furnace = (Furnace)furnaceStartSmeltEvent.getBlock().getState();
         // The tracked id tells the smelt handler which recipe started.
         FurnaceTracker.getInstance().track(furnace, ((Keyed)recipe).getKey());
         boolean isCustom = CustomItem.isCustomItem(source);
         // A fake recipe started with a plain vanilla item is skipped; the smelt handler later
         // gives that item back.
         if (!this.isCustomRecipe(recipe) || isCustom) {
            CookingRecipeEntry r = null;
            // Managed recipes are resolved by source and furnace block, and only for custom
            // sources; any other recipe is looked up directly by its key in the registry.
            if (this.isManagedRecipe(recipe)) {
               if (isCustom) {
                  r = this.findRecipeForFurnace(source, furnaceStartSmeltEvent.getBlock());
               }
            } else {
               r = (CookingRecipeEntry)this.registry.recipeManager.getRecipe(((Keyed)recipe).getKey().toString());
            }

            if (r != null && r.matchesFurnace(furnaceStartSmeltEvent.getBlock())) {
               // The cook time comes from the entry, not the fake recipe's 600.
               furnaceStartSmeltEvent.setTotalCookTime(r.cookingTime);
            }

         }
      }
   }

   @EventHandler(
           ignoreCancelled = true,
           priority = EventPriority.MONITOR
   )
   private void onFurnaceSmelt(FurnaceSmeltEvent furnaceSmeltEvent) {
      // Smelts owned by the CustomCrafting plugin are left alone.
      if (Main.customCraftingPresent && CustomCraftingWrapper.inst().isCustomCraftingRecipe(furnaceSmeltEvent)) {
         return;
      }

      NamespacedKey key = FurnaceTracker.getInstance().getTrackedRecipe((Furnace)furnaceSmeltEvent.getBlock().getState());
      // No tracked key means the start handler never recorded this furnace.
      if (key == null) {
         return;
      }

      // Only fake recipes are rewritten; a real registered recipe already yields its own result.
      if (key.getNamespace().startsWith(AbstractRecipeHandler.FAKE_PREFIX)) {
         if (!CustomItem.isCustomItem(furnaceSmeltEvent.getSource())) {
            // A plain item run through a fake recipe comes out as one copy of itself instead of
            // the stick.
            furnaceSmeltEvent.setResult(ItemUtils.copyWithAmount(furnaceSmeltEvent.getSource(), 1));
         } else {
            CookingRecipeEntry r = this.findRecipeForFurnace(furnaceSmeltEvent.getSource(), furnaceSmeltEvent.getBlock());
            if (r != null && r.matchesFurnace(furnaceSmeltEvent.getBlock())) {
               if (r.matchesIngredient(furnaceSmeltEvent.getSource())) {
                  furnaceSmeltEvent.setResult(r.getStack());

                  //
                  //有玩家正在查看熔炉时，把结果直接交给该玩家
                  //
                  SchedulerUtils.runSyncLater(() -> {
                     // Three ticks later a non-empty result slot is emptied and its contents given
                     // to the first viewer, only when that viewer is a Player.
                     if (furnaceSmeltEvent.getBlock().getState() instanceof Furnace) {
                        Furnace furnace = (Furnace)furnaceSmeltEvent.getBlock().getState();
                        ItemStack result = furnace.getInventory().getResult();
                        if (!ItemUtils.isEmptyStack(result)) {
                           if (!furnace.getInventory().getViewers().isEmpty()) {
                              Object viewer = furnace.getInventory().getViewers().getFirst();
                              if (viewer instanceof Player) {
                                 Player pl = (Player)viewer;
                                 ItemStack itemMove = result.clone();
                                 furnace.getInventory().setResult(null);
                                 ItemUtils.giveItem(pl, itemMove);
                              }
                           }
                        }
                     }
                  }, 3L);
               } else {
                  PluginLogger.error("Recipe '" + String.valueOf(r.getKey()) + "' is not matching the item in the furnace. This is a bug.");
                  // On a mismatch the source is returned as a single item so no stick is produced.
                  furnaceSmeltEvent.setResult(ItemUtils.copyWithAmount(furnaceSmeltEvent.getSource(), 1));
               }
            } else {
               // No recipe for this furnace block also returns one copy of the source.
               furnaceSmeltEvent.setResult(ItemUtils.copyWithAmount(furnaceSmeltEvent.getSource(), 1));
            }
         }
      }

   }

   /**
    * Returns the first recipe in load order matching both the block type and the item, or null.
    */
   private CookingRecipeEntry findRecipeForFurnace(ItemStack itemStack, Block block) {
      for (Object o : this.recipes) {
         CookingRecipeEntry r = (CookingRecipeEntry)o;
         if (r.matchesFurnace(block) && r.matchesIngredient(itemStack)) {
            return r;
         }
      }
      return null;
   }

   /**
    * True only for furnace inventories of the furnace, blast furnace or smoker type.
    */
   private static boolean isFurnaceInventory(Inventory inventory) {
      return inventory instanceof FurnaceInventory && (inventory.getType() == InventoryType.BLAST_FURNACE || inventory.getType() == InventoryType.FURNACE || inventory.getType() == InventoryType.SMOKER);
   }
}
