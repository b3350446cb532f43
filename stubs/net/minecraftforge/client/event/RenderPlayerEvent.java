// Stand-in for Forge's player render events (not served by any registry here): Specials.Pre and
// Specials.Post around a player's extra layers.
package net.minecraftforge.client.event;

public class RenderPlayerEvent {
    public static class Specials extends RenderPlayerEvent {
        public static class Pre extends Specials {}
        public static class Post extends Specials {}
    }
}
