// Stand-in for the Flutter engine's standard message codec; nothing is encoded on this host.
package app.channels;

public final class ChannelCodec {
    public static final ChannelCodec codec = new ChannelCodec();
}
