package dev.lone.itemsadder.Core.OtherPlugins.Citizens;

import itemsadder.block.EntityManager;
import itemsadder.block.ModeledEntity;

import net.citizensnpcs.api.npc.NPC;
import net.citizensnpcs.api.trait.Trait;

import org.bukkit.entity.LivingEntity;
import org.jetbrains.annotations.Nullable;

/**
 * Shows a custom entity model (or the player model with a skin) on a Citizens NPC.
 */
public class CustomEntityTrait extends Trait {
    private static final String PLAYER_MODEL = "_iainternal:player";

    @Nullable
    private String modelId;
    @Nullable
    private String playerSkin;
    @Nullable
    private ModeledEntity renderer;

    public CustomEntityTrait() {
        super("itemsadder_custom_entity");
    }

    public static CustomEntityTrait inject(NPC npc) {
        CustomEntityTrait trait = new CustomEntityTrait();
        npc.addTrait(trait);
        return trait;
    }

    /**
     * Shows the model on the NPC; with respawn false only the model of an existing renderer is
     * replaced.
     */
    public void applyModel(String modelId, boolean respawn) {
        this.modelId = modelId;
        this.playerSkin = null;
        if (respawn || renderer == null) {
            spawnRenderer();
        } else {
            EntityManager.getInstance().stopRenderer(renderer, true, true);
            spawnRenderer();
        }
    }

    public void initPlayerModel(String skin) {
        this.modelId = PLAYER_MODEL;
        this.playerSkin = skin;
        spawnRenderer();
    }

    public void changePlayerSkin(String skin) {
        this.playerSkin = skin;
        if (renderer != null) {
            renderer.changePlayerSkin(skin);
        }
    }

    public void playAnim(String name, int repeatCount) {
        if (renderer != null) {
            renderer.playAnimationNamed(name, repeatCount, null);
        }
    }

    public void pauseAnim() {
        if (renderer != null) {
            renderer.getAnimator().pause();
        }
    }

    @Nullable
    public ModeledEntity getRenderer() {
        return renderer;
    }

    /**
     * Spawns the model again on the NPC's current entity (after a respawn or a reload).
     */
    void spawnRenderer() {
        if (modelId == null || npc == null || !(npc.getEntity() instanceof LivingEntity entity)) return;
        renderer = EntityManager.getInstance().spawnOnEntity(modelId, entity, false);
        if (renderer != null && playerSkin != null) {
            renderer.changePlayerSkin(playerSkin);
        }
    }

    @Override
    public void onSpawn() {
        spawnRenderer();
    }

    @Override
    public void onDespawn() {
        if (renderer != null) {
            EntityManager.getInstance().stopRenderer(renderer, true, true);
            renderer = null;
        }
    }

    @Override
    public void onRemove() {
        onDespawn();
    }
}
