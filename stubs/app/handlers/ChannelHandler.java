// Stand-in for the Flutter engine's channel message handler: the mode it was made in and its owner.
package app.handlers;

public final class ChannelHandler {
    public final int mode;
    public final Object owner;

    public ChannelHandler(int mode, Object owner) {
        this.mode = mode;
        this.owner = owner;
    }
}
