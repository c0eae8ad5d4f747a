/*
 * Hooks the end of the client chat component's addPlayerMessage so that a just-added message can
 * be replaced with its translation once that arrives. IncomingChatTranslator decides whether a
 * message needs work and runs the translation. The callback then locates the entry in allMessages
 * and swaps in a copy that carries the translated content with the original time, signature,
 * source and tag. Finally it calls refreshTrimmedMessages so the displayed chat lines are rebuilt.
 */
package net.lordevio.livetranslator.forge.mixin;

import java.util.List;

import net.lordevio.livetranslator.forge.chat.IncomingChatTranslator;
import net.lordevio.livetranslator.utility.LiveTranslatorLogger;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.client.multiplayer.chat.GuiMessage;
import net.minecraft.client.multiplayer.chat.GuiMessageTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MessageSignature;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Forge-specific variant of ChatComponentMixin.
 *
 * This mixin calls platform-independent helpers in
 * {@link IncomingChatTranslator} so common parsing/planning logic can be shared
 * with other platforms.
 */
@Mixin(ChatComponent.class)
public abstract class ChatComponentMixin {
    @Shadow(remap = false)
    @Final
    private List<GuiMessage> allMessages;

    @Shadow(remap = false)
    protected abstract void refreshTrimmedMessages();

    /**
     * Bounds the text-only fallback scan in findMessageIndex to the first 30 entries of
     * allMessages, keeping that scan short.
     */
    @Unique
    private static final int FALLBACK_SCAN_LIMIT = 30;

    @Inject(
            method = "addPlayerMessage(Lnet/minecraft/network/chat/Component;Lnet/minecraft/network/chat/MessageSignature;Lnet/minecraft/client/multiplayer/chat/GuiMessageTag;)V",
            at = @At("TAIL"),
            remap = false
    )
    private void livetranslator$afterAddMessage(
            Component message,
            @Nullable MessageSignature signature,
            @Nullable GuiMessageTag tag,
            CallbackInfo ci
    ) {
        // Logged at debug level, and only whether a signature exists is recorded, not its value.
        LiveTranslatorLogger.LOGGER.debug(
                "Intercepted chat: text='{}' contents={} signature={}",
                message.getString(),
                message.getContents().getClass().getSimpleName(),
                signature != null
        );

        IncomingChatTranslator.IncomingPlan plan = IncomingChatTranslator.planIncoming(message, signature);
        // Messages the plan rejects stay as shown and start no translation work.
        if (!plan.shouldProcessAsync()) {
            return;
        }

        IncomingChatTranslator.translateAsync(plan, translated -> {
            // Find the message we just added, using signature or raw text.
            int idx = findMessageIndex(allMessages, message, signature);
            // A negative index means neither the signature nor the text matched, so the
            // translation is discarded.
            if (idx < 0) {
                return; // Message already gone (or dropped)
            }

            GuiMessage old = allMessages.get(idx);
            // A new GuiMessage is built rather than changing the old one, and only the content
            // differs from the original.
            GuiMessage replaced = new GuiMessage(
                    old.addedTime(),
                    translated,
                    old.signature(),
                    old.source(),
                    old.tag()
            );

            allMessages.set(idx, replaced);
            refreshTrimmedMessages();
        });
    }

    /**
     * Returns the first index whose signature equals the given one, scanning the whole list.
     * Failing that, or with no signature, it returns the first index among the first
     * FALLBACK_SCAN_LIMIT entries whose plain string equals the original's, and otherwise -1.
     * Example: an unsigned "hi" at index 3 of 50 entries returns 3, but at index 40 returns -1.
     */
    @Unique
    private static int findMessageIndex(List<GuiMessage> messages, Component originalMessage, @Nullable MessageSignature signature) {
        // Prefer exact signature match.
        if (signature != null) {
            for (int i = 0; i < messages.size(); i++) {
                MessageSignature s = messages.get(i).signature();
                if (signature.equals(s)) {
                    return i;
                }
            }
        }

        // Fallback: try to match the original (unformatted) string among the first entries of the list.
        String raw = originalMessage.getString();
        int limit = Math.min(messages.size(), FALLBACK_SCAN_LIMIT);
        for (int i = 0; i < limit; i++) {
            GuiMessage m = messages.get(i);
            if (m.content().getString().equals(raw)) {
                return i;
            }
        }
        return -1;
    }
}
