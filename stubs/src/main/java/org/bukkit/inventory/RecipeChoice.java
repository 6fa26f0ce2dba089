// Stand-in for the game server API (org.bukkit.inventory): only what the plug-in calls.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import org.bukkit.Material;

public interface RecipeChoice extends Predicate<ItemStack>, Cloneable {
    ItemStack getItemStack();

    RecipeChoice clone();

    class MaterialChoice implements RecipeChoice {
        private final List<Material> choices;

        public MaterialChoice(Material... choices) {
            this.choices = new ArrayList<>(List.of(choices));
        }

        public MaterialChoice(List<Material> choices) {
            this.choices = new ArrayList<>(choices);
        }

        @Override
        public ItemStack getItemStack() {
            return new ItemStack(choices.get(0));
        }

        @Override
        public boolean test(ItemStack t) {
            return t != null && choices.contains(t.getType());
        }

        @Override
        public MaterialChoice clone() {
            return new MaterialChoice(choices);
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof MaterialChoice m && m.choices.equals(choices);
        }

        @Override
        public int hashCode() {
            return choices.hashCode();
        }
    }

    class ExactChoice implements RecipeChoice {
        private final List<ItemStack> choices;

        public ExactChoice(ItemStack... stacks) {
            this(List.of(stacks));
        }

        public ExactChoice(List<ItemStack> stacks) {
            this.choices = new ArrayList<>();
            for (ItemStack s : stacks) choices.add(s.clone());
        }

        @Override
        public ItemStack getItemStack() {
            return choices.get(0).clone();
        }

        @Override
        public boolean test(ItemStack t) {
            for (ItemStack c : choices) {
                if (c.isSimilar(t)) return true;
            }
            return false;
        }

        @Override
        public ExactChoice clone() {
            return new ExactChoice(choices);
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof ExactChoice e && e.choices.equals(choices);
        }

        @Override
        public int hashCode() {
            return choices.hashCode();
        }
    }
}
