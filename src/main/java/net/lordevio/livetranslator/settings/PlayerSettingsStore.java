/*
 * Keeps per-player translation settings keyed by UUID. Unknown players read as defaults without
 * being stored; each setter starts from that value, swaps one field through the record's
 * with-methods and stores the result.
 */
package net.lordevio.livetranslator.settings;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class PlayerSettingsStore {
    private final Map<UUID, PlayerTranslationSettings> perPlayer = new HashMap<>();

    public PlayerTranslationSettings get(UUID uuid) {
        return perPlayer.getOrDefault(uuid, PlayerTranslationSettings.defaults());
    }

    public void setLanguage(UUID uuid, String lang) {
        PlayerTranslationSettings current = get(uuid);
        perPlayer.put(uuid, current.withLanguage(lang));
    }

    public void setTranslationsEnabled(UUID uuid, boolean enabled) {
        PlayerTranslationSettings current = get(uuid);
        perPlayer.put(uuid, current.withTranslationsEnabled(enabled));
    }

    /**
     * Unmodifiable copy; Map.copyOf throws NullPointerException if a null key or value was stored
     * through put.
     */
    public Map<UUID, PlayerTranslationSettings> snapshot() {
        return Map.copyOf(perPlayer);
    }

    public void put(UUID uuid, PlayerTranslationSettings settings) {
        perPlayer.put(uuid, settings);
    }

}
