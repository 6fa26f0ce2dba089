// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
package net.minecraft.server.network;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;

public class ServerCommonPacketListenerImpl {
    public final Connection connection = new Connection();
    /** What the plug-in sent, in order (from any thread, as on the server): recorded, not delivered. */
    public final List<Packet<?>> sent = new CopyOnWriteArrayList<>();

    public void send(Packet<?> packet) { sent.add(packet); }
    public boolean isDisconnected() { return false; }
}
