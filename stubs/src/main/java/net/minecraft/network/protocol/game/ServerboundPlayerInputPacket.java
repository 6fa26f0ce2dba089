// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public record ServerboundPlayerInputPacket(Input input) implements Packet<Object> {
    public record Input(boolean forward, boolean backward, boolean left, boolean right, boolean jump, boolean shift, boolean sprint) {
        public boolean a() { return forward; }
        public boolean b() { return backward; }
        public boolean c() { return left; }
        public boolean d() { return right; }
        public boolean e() { return jump; }
        public boolean f() { return shift; }
        public boolean g() { return sprint; }
    }

    public Input b() { return input; }
}
