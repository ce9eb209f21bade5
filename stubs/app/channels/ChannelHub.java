// Stand-in for the Flutter engine's basic message channel: a named channel on an engine host.
package app.channels;

import app.platform.EngineHost;

public final class ChannelHub {
    public final EngineHost host;
    public final String name;
    public final ChannelCodec codec;

    /**
     * Ignores taskQueue, unlike Flutter's BasicMessageChannel, which runs the handler on that
     * queue.
     */
    public ChannelHub(EngineHost host, String name, ChannelCodec codec, Object taskQueue) {
        this.host = host;
        this.name = name;
        this.codec = codec;
    }

    /** Registers the handler of this channel's messages on the host. */
    public void setMessageHandler(Object handler) {
        host.handlers.put(name, handler);
    }
}
