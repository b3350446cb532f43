// Stand-in for Forge's living-entity render events (not served by any registry here): Specials.Pre
// and Specials.Post around an entity's extra layers, such as its name tag.
package net.minecraftforge.client.event;

public class RenderLivingEvent {
    public static class Specials extends RenderLivingEvent {
        public static class Pre extends Specials {}
        public static class Post extends Specials {}
    }
}
