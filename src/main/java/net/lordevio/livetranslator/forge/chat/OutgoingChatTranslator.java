/*
 * Intercepts chat that the local player types and replaces it with a translated version.
 * onClientChat asks the common logic for a plan. When translation is wanted, it cancels the
 * original and queues the work. The translation runs on a worker, and the result is sent through
 * the player's connection on the client thread, with a flag raised so the resend is not planned
 * again.
 */
package net.lordevio.livetranslator.forge.chat;

import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import net.lordevio.livetranslator.chat.CommonOutgoingChatLogic;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientChatEvent;
import net.minecraftforge.eventbus.api.listener.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(
        modid = "livetranslator",
        value = Dist.CLIENT,
        bus = Mod.EventBusSubscriber.Bus.FORGE
)
public class OutgoingChatTranslator {

    private static final ExecutorService TRANSLATE_EXEC =
            Executors.newSingleThreadExecutor(r -> {
                Thread t = new Thread(r, "LiveTranslator-Outgoing-Forge");
                t.setDaemon(true);
                return t;
            });

    /**
     * Prevent infinite loops when we re-send translated messages.
     */
    private static final AtomicBoolean SENDING_TRANSLATED = new AtomicBoolean(false);

    /**
     * This is the tail of a chain of pending translations. Each new one is composed after the
     * previous one, so messages go out in the order they were typed even when one translation is
     * slow.
     */
    private static CompletableFuture<Void> tail = CompletableFuture.completedFuture(null);


    @SubscribeEvent
    public static boolean onClientChat(ClientChatEvent event) {
        // If we're already sending a translated message, don't re-intercept it
        if (SENDING_TRANSLATED.get()) {
            return false;
        }

        String message = event.getMessage();
        try {
            Minecraft mc = Minecraft.getInstance();
            LocalPlayer player = mc.player;
            UUID uuid = player != null ? player.getUUID() : null;

            CommonOutgoingChatLogic.OutgoingPlan plan =
                    CommonOutgoingChatLogic.planOutgoing(uuid, message);

            if (!plan.shouldTranslate()) {
                return false;
            }

            scheduleTranslateAndSend(plan);
            // Returning true cancels the event, so the untranslated text is not sent; the
            // translated copy follows later from the queue.
            return true;

        } catch (Exception e) {
            // Any failure while planning lets the original message through unchanged.
            e.printStackTrace();
            return false;
        }
    }

    private static void scheduleTranslateAndSend(CommonOutgoingChatLogic.OutgoingPlan plan) {
        // A failed translation falls back to the original input, so the message is still sent and
        // the chain keeps moving for later messages.
        tail = tail.thenCompose(v ->
                CompletableFuture.supplyAsync(
                                () -> CommonOutgoingChatLogic.translateOutgoing(plan),
                                TRANSLATE_EXEC
                        )
                        .exceptionally(e -> plan.originalInput())
                        .thenAccept(translated -> {
                            Minecraft mc = Minecraft.getInstance();

                            mc.execute(() -> {
                                LocalPlayer player = mc.player;
                                // If the player has left the world while the translation ran, the
                                // message is dropped.
                                if (player == null) {
                                    return;
                                }
                                // Setting flag around sendChat so this is NOT
                                // intercepted as a new outgoing message.
                                SENDING_TRANSLATED.set(true);
                                try {
                                    player.connection.sendChat(translated);
                                } finally {
                                    SENDING_TRANSLATED.set(false);
                                }
                            });
                        })
        );
    }

}
