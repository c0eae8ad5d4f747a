// Stand-in for Minecraft 26.1's PlayerChatMessage: a chat message as the server receives it.
package net.minecraft.network.chat;

public record PlayerChatMessage(SignedMessageBody signedBody) {
    public record SignedMessageBody(String content) {
    }
}
