/*
 * Counts pending shortcut marks per player: each mark adds one, and each pop consumes one and
 * reports whether one was there.
 */
package net.lordevio.livetranslator.utility;

import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public class OutgoingShortcutFeedbackCache {

    private static final Map<UUID, Queue<Boolean>> cache = new ConcurrentHashMap<>();

    public static synchronized void mark(UUID playerId) {
        cache.computeIfAbsent(playerId, k -> new ConcurrentLinkedQueue<>()).add(true);
    }

    /**
     * Synchronized with mark for the same reason as OutgoingMessageCache, so a mark cannot land in
     * a queue that was just removed.
     */
    public static synchronized boolean pop(UUID playerId) {
        Queue<Boolean> q = cache.get(playerId);
        if (q == null) 
			return false;
        Boolean flag = q.poll();
        if (q.isEmpty()) 
			cache.remove(playerId);
        // Only true is ever queued, so the result is true exactly when a mark was consumed.
        return flag != null && flag;
    }
	
}
