// Stand-in for the game's network manager type (the game is served by no registry here).
package net.minecraft.network;

public interface INetworkManager {}
