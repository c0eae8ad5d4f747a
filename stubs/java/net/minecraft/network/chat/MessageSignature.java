// Stand-in for Minecraft 26.1's MessageSignature: identifies one signed player message.
package net.minecraft.network.chat;

public final class MessageSignature {
}
