/*
 * Keeps a FIFO queue per sender of original chat text and target language, so each pop returns
 * that sender's oldest entry put here.
 */
package net.lordevio.livetranslator.utility;

import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public class OutgoingMessageCache {

    private static final Map<UUID, Queue<CachedMessage>> cache = new ConcurrentHashMap<>();


    /**
     * Synchronized with pop, so a queue cannot be removed between computeIfAbsent and add, which
     * would drop the new entry.
     */
    public static synchronized void put(UUID sender, String message, String targetLang) {

        LiveTranslatorLogger.LOGGER.info("cached sender, original message: {} {}", sender, message);
        cache.computeIfAbsent(sender, k -> new ConcurrentLinkedQueue<>()).add(new CachedMessage(message, targetLang));
		
    }

    public static synchronized CachedMessage pop(UUID sender) {

        Queue<CachedMessage> q = cache.get(sender);
        if (q == null) return null;
        CachedMessage msg = q.poll();
        // Removes a drained queue so the map keeps no entry for senders with nothing pending. pop
        // returns null for an unknown sender.
        if (q.isEmpty()) 
			cache.remove(sender);
		LiveTranslatorLogger.LOGGER.info("popped sender, original message: {} {}", sender,msg);
        return msg;

    }

    public record CachedMessage(String originalText, String targetLang) {}
	
}
