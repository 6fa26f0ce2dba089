// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
package net.minecraft.server.level;

import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.SignBlockEntity;

public class ServerPlayer extends Player {
    public ServerGamePacketListenerImpl connection = new ServerGamePacketListenerImpl(this);
    public ServerGamePacketListenerImpl f = connection, g = connection;
    private ServerLevel serverLevel;

    public ServerPlayer() {
    }

    public ServerPlayer(ServerLevel level) {
        setServerLevel(level);
    }

    public void setServerLevel(ServerLevel level) {
        this.serverLevel = level;
        setLevel(level);
    }

    @Override
    public ServerLevel level() { return serverLevel != null ? serverLevel : (ServerLevel) super.level(); }
    public ServerLevel y() { return level(); }

    public void openTextEdit(SignBlockEntity sign, boolean front) { }

    private final java.util.Set<Object> knownRecipes = new java.util.HashSet<>();

    /** Adds the recipes to the player's recipe book; returns how many were new. */
    public int awardRecipes(java.util.Collection<?> recipes) {
        int added = 0;
        for (Object r : recipes) if (knownRecipes.add(r)) added++;
        return added;
    }

    /** Shows a dialog (the obfuscated callers' name); recorded as the last dialog shown. */
    public net.minecraft.core.Holder<net.minecraft.server.dialog.Dialog> shownDialog;

    public void b(net.minecraft.core.Holder<? extends net.minecraft.server.dialog.Dialog> dialog) {
        @SuppressWarnings("unchecked") net.minecraft.core.Holder<net.minecraft.server.dialog.Dialog> d = (net.minecraft.core.Holder<net.minecraft.server.dialog.Dialog>) dialog;
        this.shownDialog = d;
    }
}
