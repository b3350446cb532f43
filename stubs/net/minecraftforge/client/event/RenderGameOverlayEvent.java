// Stand-in for Forge's HUD overlay events (not served by any registry here): Pre before and Post
// after an overlay element is drawn.
package net.minecraftforge.client.event;

public class RenderGameOverlayEvent {
    public static class Pre extends RenderGameOverlayEvent {}
    public static class Post extends RenderGameOverlayEvent {}
}
