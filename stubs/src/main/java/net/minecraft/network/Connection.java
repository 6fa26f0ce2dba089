// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
package net.minecraft.network;

import io.netty.channel.Channel;
import io.netty.channel.embedded.EmbeddedChannel;

public class Connection {
    public Channel channel = new EmbeddedChannel();
}
