/*
 * Intercepts chat the local player types and cancels it when the shared outgoing logic says it
 * should be translated. The translated text is sent later from the client thread. Translations run
 * on one worker thread and are chained so they keep typing order.
 */
package net.lordevio.livetranslator.fabric.chat;

import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import net.lordevio.livetranslator.chat.CommonOutgoingChatLogic;
import net.fabricmc.fabric.api.client.message.v1.ClientSendMessageEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;

public final class OutgoingChatTranslator {

    private static final ExecutorService TRANSLATE_EXEC = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "LiveTranslator-Outgoing");
        t.setDaemon(true);
        return t;
    });

    // Set while the translated message is sent, so the chat hook lets it through
    private static final AtomicBoolean SENDING_TRANSLATED = new AtomicBoolean(false);

    // Chains pending translations so messages go out in the order they were typed
    private static CompletableFuture<Void> tail = CompletableFuture.completedFuture(null);

    public static void register() {
        ClientSendMessageEvents.ALLOW_CHAT.register(message -> {
            // The translated text re-enters this hook through sendChat, and the flag lets it pass
            // instead of being translated again.
            if (SENDING_TRANSLATED.get()) return true;

            Minecraft mc = Minecraft.getInstance();
            LocalPlayer player = mc.player;
            UUID uuid = (player != null) ? player.getUUID() : null;

            CommonOutgoingChatLogic.OutgoingPlan plan = CommonOutgoingChatLogic.planOutgoing(uuid, message);

            if (!plan.shouldTranslate()) {
                return true;
            }

            scheduleTranslateAndSend(plan);
            // Returning false cancels the typed message; the translated text is sent later in its
            // place.
            return false;
        });
    }

    private static void scheduleTranslateAndSend(CommonOutgoingChatLogic.OutgoingPlan plan) {
        // thenCompose starts each translation only after the previous one has been queued to the
        // client thread, so typing "hi" then "bye" sends them in that order. A failed translation
        // sends the original input instead.
        tail = tail.thenCompose(v ->
                CompletableFuture
                        .supplyAsync(() -> CommonOutgoingChatLogic.translateOutgoing(plan), TRANSLATE_EXEC)
                        .exceptionally(e -> plan.originalInput())
                        .thenAccept(translated -> Minecraft.getInstance().execute(() -> {

                            ClientPacketListener connection = Minecraft.getInstance().getConnection();
                            // If the player disconnected in the meantime, the message is dropped.
                            if (connection == null) return;

                            SENDING_TRANSLATED.set(true);
                            // The finally clears the flag even if sending throws; left set, later
                            // typed messages would skip translation.
                            try {
                                connection.sendChat(translated);
                            } finally {
                                SENDING_TRANSLATED.set(false);
                            }
                        }))
        );
    }
}
