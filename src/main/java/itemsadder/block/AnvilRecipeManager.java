/*
 * Stores anvil recipes and decides the anvil output whenever a custom item sits in the left slot.
 * A same-item merge is recomputed one tick later and kept only if it still matches the left item.
 * A recipe-matched repair material gets a repaired copy, with durability and cost counted in
 * quarters of the maximum durability. The material cost per player goes into repairCosts at
 * prepare time and is read once by the click handler on the result slot, which then puts the
 * unused material back in slot 1 or drops it if the anvil block is gone. clearResult empties the
 * output now and again a tick later.
 */
package itemsadder.block;

import beer.devs.fastnbt.nms.nbt.NItem;

import dev.lone.itemsadder.Core.OtherPlugins.CustomCrafting.CustomCraftingWrapper;
import dev.lone.itemsadder.Main;
import dev.lone.itemsadder.PermissionChecks;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.inventory.PrepareAnvilEvent;
import org.bukkit.inventory.AnvilInventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Repairable;
import org.bukkit.plugin.Plugin;

public class AnvilRecipeManager implements RecipeManager2<AnvilRecipe>, ListenerModule {
   //
   //创建一个ArrayList集合对象，用于存储AnvilRecipe类类型的数据
   //
   public final ArrayList recipes = new ArrayList<>();


   //
   //记录玩家本次修复需要消耗的材料数量
   //
   final WeakHashMap repairCosts = new WeakHashMap();


   /**
    * Registering here means the event handlers below receive events as soon as the manager is
    * constructed.
    */
   public AnvilRecipeManager(Plugin plugin) {

      //
      //使用EventRegistrar类的register方法将当前对象注册为事件监听器
      //
      EventRegistrar.register(this, plugin);
   }


   //
   //移除方法
   //
   @Override
   public void unregister() {
      // Listeners are detached first, then the stored recipes and pending costs are dropped, so no
      // handler reads the cleared state afterwards.
      ListenerModule.super.unregister();


      //
      //清除位于调用对象内部的一组数据
      //
      this.recipes.clear();


      //
      //调用clear方法，清空对象repairCosts中的所有键值对
      //
      this.repairCosts.clear();
   }


   //
   //方法用于获取名称Anvil
   //
   @Override
   public String getRecipeType() {
      return "Anvil";
   }


   //
   //注册一个记录
   //
   @Override
   public void onRecipeLoaded(AnvilRecipe recipe, String namespace, String recipeId) {
      //
      //把传入的记录添加到recipes中
      //
      this.recipes.add(recipe);


      //
      //通过Main.config的getBoolean方法判断是否开启debug.recipes.log-recipes-loading的状态,true则执行以下代码
      //
      if (Main.configFile.getBoolean("debug.recipes.log-recipes-loading")) {

         //
         //存在对应的自定义物品时记录其ID
         //
         if (recipe.getCustomItem() != null) {

            //
            //记录成功
            //
            PluginLogger.log("Registered anvil recipe " + recipe.getKey() + " for: " + recipe.getCustomItem().getNamespacedID());
         } else {
            // Recipes without a custom result are logged by the result material instead.
            PluginLogger.log("Registered anvil recipe " + recipe.getKey() + " for: " + recipe.getStack().getType());
         }
      }
   }


   //
   //寻找记录
   //
   public AnvilRecipe findRecipeFor(ItemStack item) {

      //
      //遍历recipes对象中的所有AnvilRecipe类型的对象
      //
      Iterator iterator = this.recipes.iterator();

      // Linear search; returns null when no recipe's stack matches the given item.
      while(iterator.hasNext()) {

         //
         //定义一个名为recipe的变量，用于用于存储从循环中所遍历获取到的元素
         //
         AnvilRecipe recipe = (AnvilRecipe)iterator.next();


         //
         //判断方法matches的目标对象输出是否为true
         //
         if (CustomItem.matches(recipe.getStack(), item)) {


            //
            //true,则返回recipe
            //
            return recipe;
         }
      }


      //
      //输出为null
      //
      return null;
   }


   //
   //获得结果为该自定义物品的记录
   //
   @Override
   public List getRecipesFor(CustomItem customItem) {

      //
      //创建一个ArrayList集合对象，用于传入AnvilRecipe类类型的数据
      //
      ArrayList<AnvilRecipe> recipes = new ArrayList<>();


      //
      //遍历recipes对象中的所有AnvilRecipe类类型的数据
      //
      Iterator iterator = this.recipes.iterator();

      // Keeps recipes whose custom result is the same item as the given one, in load order.
      while(iterator.hasNext()) {

         //
         //定义一个名为recipe的变量，用于用于存储从循环中所遍历获取到的元素
         //
         AnvilRecipe recipe = (AnvilRecipe)iterator.next();


         //
         //判断customItem的方法isSameAs的返回值为true还是false
         //
         if (customItem.isSameAs(recipe.getCustomItem())) {

            //
            //目标变量recipe添加到recipes对象中
            //
            recipes.add(recipe);
         }
      }


      //
      //返回recipes对象
      //
      return recipes;
   }


   //
   //获得结果为该自定义物品的记录
   //
   @Override
   public List getKeysFor(CustomItem customItem) {

      //
      //创建一个ArrayList集合对象，用于传入AnvilRecipe类类型的数据
      //
      ArrayList<AnvilRecipe> recipes = new ArrayList<>();


      //
      //遍历recipes对象中的所有AnvilRecipe类类型的数据
      //
      Iterator iterator = this.recipes.iterator();

      // Uses the same isSameAs filter as getRecipesFor, so it yields the same recipes in the same
      // order.
      while(iterator.hasNext()) {

         //
         //定义一个名为recipe的变量，用于用于存储从循环中所遍历获取到的元素
         //
         AnvilRecipe recipe = (AnvilRecipe)iterator.next();


         //
         //判断customItem的方法isSameAs的返回值为true还是false
         //
         if (customItem.isSameAs(recipe.getCustomItem())) {

            //
            //目标变量recipe添加到recipes对象中
            //
            recipes.add(recipe);
         }
      }


      //
      //返回recipes对象
      //
      return recipes;
   }


   /**
    * The LinkedHashSet keeps the first list's order and drops recipes that appear in both lists.
    */
   public Set getAllRecipesFor(CustomItem customItem) {

      //
      //用主要记录创建一个保持顺序的集合allRecipes
      //
      Set<AnvilRecipe> allRecipes = new LinkedHashSet<>(this.getRecipesFor(customItem));


      //
      //向调用的对象的集合添加元素
      //
      allRecipes.addAll(this.getKeysFor(customItem));


      //
      //返回allRecipes
      //
      return allRecipes;
   }


   /**
    * Runs last and skips events already cancelled by other listeners.
    */
   @EventHandler(
           ignoreCancelled = true,
           priority = EventPriority.MONITOR
   )
   private void onPrepareAnvil(PrepareAnvilEvent prepareAnvilEvent) {

      //
      //定义一个名为inventory的变量，用于存储铁砧界面
      //
      AnvilInventory inventory = prepareAnvilEvent.getInventory();
      // Slot 0 is the item being repaired, slot 1 the material; slot 2 is the output.
      ItemStack base = inventory.getItem(0);
      ItemStack addition = inventory.getItem(1);


      // With nothing in the material slot the vanilla output is left alone.
      if (addition == null || addition.getType() == Material.AIR) {
         return;
      }


      // Enchanting with books is left to vanilla.
      if (addition.getType() == Material.ENCHANTED_BOOK) {
         return;
      }


      // A recipe owned by the CustomCrafting plugin takes precedence over this handling.
      if (Main.customCraftingPresent && CustomCraftingWrapper.inst().isCustomCraftingRecipe(prepareAnvilEvent)) {
         return;
      }


      //
      //调用名为CustomItem的类中的isCustomItem方法，并且将base传递给该方法。
      //该方法的作用是根据base的内容判断是否符合自定义物品条件，并返回一个布尔值，可能为true或false
      //
      if (!CustomItem.isCustomItem(base)) {


         //
         //调用名为CustomItem的类中的isCustomItem方法，并且将addition传递给该方法。
         //该方法的作用是根据addition的内容判断是否符合自定义物品条件，并返回一个布尔值，可能为true或false
         //
         if (base != null && CustomItem.isCustomItem(addition)) {
            // A vanilla item combined with a custom material gets no output; a vanilla item with
            // vanilla material keeps the vanilla result.
            this.clearResult(prepareAnvilEvent);
         }

         return;
      }


      //
      //判断两件物品是否为同一自定义物品
      //
      boolean sameItems = CustomItem.matches(base, addition);


      //
      //将prepareAnvilEvent方法中的getView方法中的getPlayer方法的返回结果赋值给名为player的变量
      //
      Player player = (Player)prepareAnvilEvent.getView().getPlayer();

      //
      //同种材质但不是同一自定义物品，不允许合并
      //
      if (!sameItems && base.getType() == addition.getType()) {
         // For example two custom items built on the same base material but with different IDs
         // cannot be merged.
         this.clearResult(prepareAnvilEvent);
         return;
      }


      //
      //同一自定义物品，下一刻计算合并结果
      //
      if (sameItems) {
         // One tick later the anvil's computed result is kept only if it still matches what is
         // then in slot 0; otherwise the result is removed.
         SchedulerUtils.runSyncLater(() -> {
            ItemStack repaired = ItemUtils.getAnvilResult(inventory);


            //
            //判断方法matches的输出目标是否为true
            //
            if (CustomItem.matches(inventory.getItem(0), repaired)) {

               //
               //输出目标为true说明存在
               //
               inventory.setItem(2, repaired);
               prepareAnvilEvent.setResult(repaired);
            } else {
               prepareAnvilEvent.setResult(null);
            }
         }, 1L);

         return;
      }


      //
      //查找左侧物品对应的记录
      //
      AnvilRecipe recipe = this.findRecipeFor(inventory.getItem(0));


      //
      //判断recipe是否为空
      //
      if (recipe == null) {
         // A custom item with no anvil recipe gets no output.
         this.clearResult(prepareAnvilEvent);
         return;
      }


      //
      //判断recipe的matchesAddition输出目标是否为true
      //
      if (!recipe.isSimilarToSecond(addition)) {
         // A wrong material only clears the output when that output is a copy of the custom base
         // item; other outputs are left as they are.
         if (CustomItem.matches(base, prepareAnvilEvent.getResult())) {
            this.clearResult(prepareAnvilEvent);
         }

         return;
      }


      //
      //检查玩家是否有权限使用该记录
      //
      if (!PermissionChecks.canUseRecipe(prepareAnvilEvent.getView().getPlayer(), recipe)) {
         this.clearResult(prepareAnvilEvent);
         // The denied player is passed with the recipe to the shared handler after the output is
         // cleared.
         AbstractRecipeHandler.onCraftDelayed(player, recipe);
         return;
      }


      //
      //复制左侧物品作为结果
      //
      ItemStack result = base.clone();


      // Items without durability cannot be repaired this way.
      if (!CustomItem.hasDurability(result)) {
         this.clearResult(prepareAnvilEvent);
         return;
      }


      int maxDurability = CustomItem.getMaxDurability(result);


      //
      //每份材料修复最大耐久度的四分之一
      //
      double durabilityPerTick = maxDurability / 4.0;


      // Example: max 100, current 30 gives a quarter of 25, missing 70, and durabilityCost
      // (int)(70 / 25) = 2.
      int missingDurability = maxDurability - CustomItem.getDurability(result);


      //
      //修满耐久度所需的材料数量
      //
      int durabilityCost = (int)(missingDurability / durabilityPerTick);


      // When less than one quarter is missing, e.g. 10 of 100 gives 0.4, truncation yields 0, so
      // ceil rounds it up to 1; with nothing missing it stays 0.
      if (durabilityCost == 0) {
         durabilityCost = (int)Math.ceil(missingDurability / durabilityPerTick);
      }


      double durabilityRepaired;
      int cost;
      // More than four materials repair everything missing at durabilityCost; otherwise each
      // material repairs one quarter and all of them are charged, e.g. 3 materials give 75 at cost
      // 3.
      if (addition.getAmount() > 4) {
         durabilityRepaired = missingDurability;
         cost = durabilityCost;
      } else {
         durabilityRepaired = durabilityPerTick * addition.getAmount();
         cost = addition.getAmount();
      }


      // Continuing the example, 30 + 75 exceeds 100, so the repair becomes the 70 missing at cost
      // 2.
      if (durabilityRepaired > durabilityPerTick * 2.0 && CustomItem.getDurability(result) + durabilityRepaired > maxDurability) {
         durabilityRepaired = missingDurability;
         cost = durabilityCost;
      }


      // A repair of at most two quarters that still overshoots drops to one quarter at cost 1,
      // e.g. current 90 with one material: 90 + 25 > 100.
      if (CustomItem.getDurability(result) + durabilityRepaired > maxDurability) {
         durabilityRepaired = durabilityPerTick * 1.0;
         cost = 1;
      }


      // Example: max 100, current 10, five materials repair the 90 missing with durabilityCost
      // (int)3.6 = 3, but 90 > 75 raises the cost to 4.
      if (durabilityRepaired > durabilityPerTick * 3.0) {
         cost = 4;
      }


      // Read and removed by returnRemainingMaterial when the player takes the output.
      this.repairCosts.put(player, cost);


      // One point is added on top of the truncated repair amount.
      ItemUtils.repairDurability(result, (int)durabilityRepaired + 1);


      final int finalCost = cost;
      // The anvil's level cost is read from the item's old repair cost before that cost is raised
      // to old * 2 + 1 (0 becomes 1, 1 becomes 3), so the two lines must stay in this order.
      SchedulerUtils.runSyncLater(() -> {
         if (CustomItem.matches(inventory.getItem(0), result)) {
            Repairable repairable = (Repairable)result.getItemMeta();
            inventory.setRepairCost(repairable.getRepairCost() + finalCost);
            repairable.setRepairCost(repairable.getRepairCost() * 2 + 1);
            result.setItemMeta(repairable);
            inventory.setItem(2, result);
            prepareAnvilEvent.setResult(result);
         } else {
            prepareAnvilEvent.setResult(null);
         }
      }, 1L);
   }


   /**
    * Runs last and ignores clicks already cancelled elsewhere.
    */
   @EventHandler(
           priority = EventPriority.MONITOR,
           ignoreCancelled = true
   )
   public void onInventoryClick(InventoryClickEvent inventoryClickEvent) {

      if (inventoryClickEvent.getInventory().getType() != InventoryType.ANVIL) {
         return;
      }

      //
      //只处理结果格
      //
      if (inventoryClickEvent.getRawSlot() != 2) {
         // Raw slot 2 is the anvil's output slot in the top inventory.
         return;
      }

      if (inventoryClickEvent.getInventory() instanceof AnvilInventory) {
         AnvilInventory anvilInventory = (AnvilInventory)inventoryClickEvent.getInventory();
         // Mismatch cancellation runs before material is returned.
         this.cancelMismatchedRepair(inventoryClickEvent, anvilInventory);
         // returnRemainingMaterial checks event.isCancelled, so a click cancelled by the mismatch
         // check gets no material back.
         this.returnRemainingMaterial(inventoryClickEvent, anvilInventory);
      }
   }


   //
   //取走结果后，把未消耗的材料放回铁砧或掉落在原地
   //
   private void returnRemainingMaterial(InventoryClickEvent event, AnvilInventory anvil) {
      ItemStack base = anvil.getItem(0);
      ItemStack addition = anvil.getItem(1);
      ItemStack output = anvil.getItem(2);


      // Nothing to take means no material was consumed.
      if (output == null || output.getType() == Material.AIR) {
         return;
      }


      if (addition != null && addition.getType() != Material.ENCHANTED_BOOK) {

         // Only uncancelled clicks in the anvil's own inventory count as taking the output.
         if (event.isCancelled() || !ItemUtils.isTopInventoryClick(event)) {
            return;
         }


         // The cost is removed as soon as it is read, so one computed repair refunds material at
         // most once.
         Integer cost = (Integer)this.repairCosts.get(event.getWhoClicked());
         this.repairCosts.remove(event.getWhoClicked());


         // No stored cost means onPrepareAnvil did not price a repair for this player.
         if (cost == null) {
            return;
         }


         if (!CustomItem.isCustomItem(base)) {
            return;
         }


         // Example: six materials with a cost of 4 leave a stack of 2 to hand back.
         ItemStack newAddition = addition.clone();
         newAddition.setAmount(newAddition.getAmount() - cost);


         // Two ticks later, once the output slot is empty, the remainder goes back into slot 1 if
         // the block is still any anvil type, otherwise it drops at the anvil's location; a null
         // location skips both.
         SchedulerUtils.runSyncLater(() -> {
            ItemStack currentOutput = anvil.getItem(2);

            if (currentOutput == null || currentOutput.getType() == Material.AIR) {
               if (anvil.getLocation() != null) {
                  Material type = anvil.getLocation().getBlock().getType();

                  //
                  //铁砧已不存在时掉落材料，否则放回材料格
                  //
                  if (type != Material.ANVIL && type != Material.CHIPPED_ANVIL && type != Material.DAMAGED_ANVIL) {
                     LocationFormatter.dropStack(anvil.getLocation(), newAddition);
                  } else {
                     anvil.setItem(1, newAddition);
                  }
               }
            }
         }, 2L);
      }
   }


   //
   //手持同种材质但不同的物品点击结果格时取消操作
   //
   void cancelMismatchedRepair(InventoryClickEvent event, AnvilInventory anvil) {
      ItemStack base = anvil.getItem(0);
      ItemStack cursor = event.getCursor();


      // With an empty left slot there is nothing to compare.
      if (base == null) {
         return;
      }


      if (cursor != null && cursor.getType() != Material.AIR) {

         if (cursor.getType() == Material.ENCHANTED_BOOK) {
            return;
         }


         // Clicks outside the anvil's own inventory are ignored.
         if (!ItemUtils.isTopInventoryClick(event)) {
            return;
         }


         // A cursor of the same material but a different custom item cancels the click, and the
         // output slot is emptied and the client view refreshed on a task with zero delay.
         if (base.getType() == cursor.getType() && !CustomItem.matches(base, cursor)) {
            event.setCancelled(true);
            SchedulerUtils.runSyncLater(() -> {
               anvil.setItem(2, null);
               ((Player)event.getWhoClicked()).updateInventory();
            }, 0L);
         }
      }
   }


   //
   //清空铁砧结果，下一刻再清空一次并刷新玩家背包
   //
   void clearResult(PrepareAnvilEvent event) {

      // When the HyperStones plugin is present, a material carrying the isHyperStone NBT key keeps
      // its output untouched.
      if (Main.hyperStonesPresent) {
         ItemStack addition = event.getInventory().getItem(1);

         if (addition != null && addition.getType() != Material.AIR && addition.hasItemMeta()) {
            NItem nItem = new NItem(addition);

            if (nItem.hasKey("isHyperStone")) {
               return;
            }
         }
      }


      // The output is emptied now and again one tick later, followed by updateInventory so the
      // client shows the empty slot.
      Player player = (Player)event.getView().getPlayer();
      event.setResult(null);
      event.getInventory().setItem(2, new ItemStack(Material.AIR));
      event.setResult(new ItemStack(Material.AIR));
      SchedulerUtils.runSyncLater(() -> {
         event.setResult(null);
         event.getInventory().setItem(2, new ItemStack(Material.AIR));
         event.setResult(new ItemStack(Material.AIR));
         player.updateInventory();
      }, 1L);
   }

}
