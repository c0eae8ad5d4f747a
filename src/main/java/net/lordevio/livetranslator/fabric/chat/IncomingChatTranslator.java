/*
 * Handles chat lines arriving at the client in two steps. planIncoming runs on the caller's
 * thread, parses the line into sender and body, and asks the shared incoming logic what to do.
 * translateAsync then produces the final Component and hands it back on the client thread. Other
 * players' lines translate on a private worker, while the player's own lines are handled on the
 * client thread.
 */
package net.lordevio.livetranslator.fabric.chat;

import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import net.lordevio.livetranslator.chat.CommonChat;
import net.lordevio.livetranslator.chat.CommonIncomingChatLogic;
import net.lordevio.livetranslator.fabric.chat.transform.ChatMessageTransformer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MessageSignature;

import org.jetbrains.annotations.Nullable;

public final class IncomingChatTranslator {

    private IncomingChatTranslator() {}

    /**
     * A single daemon thread runs the translations one at a time in submission order and does not
     * keep the JVM alive at exit.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "LiveTranslator-Incoming");
        t.setDaemon(true);
        return t;
    });

    public record IncomingPlan(
            boolean shouldProcessAsync,
            @Nullable MessageSignature signature,
            Component originalFullLine,

            @Nullable String oldBodyPlain,

            @Nullable String senderName,
            String localName,
            @Nullable UUID localUuid,

            CommonIncomingChatLogic.IncomingPlan commonPlan
    ) {
        public @Nullable MessageSignature signature() { return signature; }
        public @Nullable String oldBodyPlain() { return oldBodyPlain; }
        public @Nullable String senderName() { return senderName; }
        public @Nullable UUID localUuid() { return localUuid; }
    }

    public static IncomingPlan planIncoming(Component fullLine, @Nullable MessageSignature signature) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;

        // Both are null when no local player exists, and are passed on to the shared logic as they
        // are.
        String localName = (player != null) ? player.getGameProfile().name() : null;
        UUID localUuid = (player != null) ? player.getUUID() : null;

        ChatMessageTransformer.ParsedChat parsed = ChatMessageTransformer.parseChat(fullLine);
        String senderName = parsed.sender();
        String body = parsed.body();

        CommonIncomingChatLogic.IncomingPlan commonPlan =
                CommonIncomingChatLogic.planIncoming(localName, senderName, body);

        // A line is worth processing when it needs translating or is the player's own; other lines
        // are flagged so processing can be skipped.
        boolean shouldAsyncProcess = commonPlan.shouldTranslate() || commonPlan.isSelf();

        return new IncomingPlan(
                shouldAsyncProcess,
                signature,
                fullLine,
                body,
                senderName,
                localName,
                localUuid,
                commonPlan
        );
    }

    public static void translateAsync(IncomingPlan plan, Consumer<Component> callback) {
        Minecraft mc = Minecraft.getInstance();

        // Own messages are handled directly on the client thread
        if (plan.commonPlan().isSelf()) {
            mc.execute(() -> callback.accept(translate(plan)));
            return;
        }

        // Any failure in translate falls back to the untouched line, and the callback is always
        // run on the client thread through mc.execute.
        CompletableFuture.supplyAsync(() -> translate(plan), EXECUTOR)
                .exceptionally(e -> plan.originalFullLine())
                .thenAccept(result -> mc.execute(() -> callback.accept(result)));
    }

    private static Component translate(IncomingPlan plan) {
        CommonIncomingChatLogic.Result result =
                CommonIncomingChatLogic.translateIncoming(plan.localName(), plan.localUuid(), plan.commonPlan());
        // The feedback is sent before the body check, so it appears even when the line comes back
        // unchanged.
        if (result.showShortcutDisabledFeedback()) {
            CommonChat.sendToPlayer(CommonChat.grayItalic("Shortcut feature is disabled."));
        }

        // With no parsed body there is nothing to replace, so the original line is returned as is.
        if (plan.oldBodyPlain() == null || plan.oldBodyPlain().isEmpty()) {
            return plan.originalFullLine();
        }

        return ChatMessageTransformer.buildTranslatedMessage(
                plan.originalFullLine(),
                plan.oldBodyPlain(),
                result.displayMessage(),
                result.prefixLangOrNull(),
                result.suggestReply(),
                result.hoverOriginalOrNull()
        );
    }
}
