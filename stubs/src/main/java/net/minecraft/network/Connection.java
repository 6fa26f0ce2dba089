// Stand-in for the game's internal classes (net.minecraft): only what the plug-in calls.
package net.minecraft.network;

import io.netty.channel.Channel;
import io.netty.channel.ChannelOutboundHandlerAdapter;
import io.netty.channel.embedded.EmbeddedChannel;

/**
 * A player's connection: an in-memory channel whose pipeline has an "encoder" stage (the plug-in writes raw
 * buffers there). What is written stays in the channel's outbound queue (EmbeddedChannel.outboundMessages()).
 */
public class Connection {
    public Channel channel = new EmbeddedChannel();

    public Connection() {
        channel.pipeline().addLast("encoder", new ChannelOutboundHandlerAdapter());
    }
}
