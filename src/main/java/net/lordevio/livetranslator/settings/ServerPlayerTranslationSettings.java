/*
 * Keeps every player's translation settings on the server as saved world data. The store is a map
 * from player UUID to an immutable settings record. Lookups of unknown players return defaults
 * without adding an entry. Each setter replaces the record and marks the data dirty so the next
 * world save writes it. Saving and loading use a "players" compound keyed by UUID string. The
 * shared instance comes from the overworld's data storage.
 */
package net.lordevio.livetranslator.settings;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.lordevio.livetranslator.config.PlayerTranslationSettings;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

public class ServerPlayerTranslationSettings extends SavedData {

    /**
     * Name under which the level data storage keeps and finds this data.
     */
    private static final String STATE_KEY = "livetranslator_player_settings";

    /**
     * The constructor creates an empty store when nothing is saved yet, and fromNbt rebuilds it
     * from an existing save.
     */
    private static final SavedData.Factory<ServerPlayerTranslationSettings> FACTORY =
            new SavedData.Factory<>(
                    ServerPlayerTranslationSettings::new,
                    ServerPlayerTranslationSettings::fromNbt,
                    DataFixTypes.LEVEL
            );

    private final Map<UUID, PlayerTranslationSettings> perPlayer = new HashMap<>();

    /**
     * A default is returned for an unknown UUID but not put in the map, so a player who only reads
     * is never saved.
     */
    public PlayerTranslationSettings get(UUID uuid) {
        return perPlayer.getOrDefault(uuid, PlayerTranslationSettings.defaults());
    }

    public void setLanguage(UUID uuid, String lang) {
        PlayerTranslationSettings current = get(uuid);
        perPlayer.put(uuid, current.withLanguage(lang));
        // Without marking dirty, the world save would skip this data and the change would be lost
        // on restart.
        setDirty();
    }

    public void setTranslationsEnabled(UUID uuid, boolean enabled) {
        PlayerTranslationSettings current = get(uuid);
        perPlayer.put(uuid, current.withTranslationsEnabled(enabled));
        setDirty();
    }

    public static ServerPlayerTranslationSettings fromNbt(CompoundTag nbt, HolderLookup.Provider provider) {
        ServerPlayerTranslationSettings state = new ServerPlayerTranslationSettings();

        // A save without a "players" tag yields an empty compound, so loading ends with an empty
        // map.
        CompoundTag players = nbt.getCompound("players");
        for (String key : players.getAllKeys()) {
            // Keys are written by save as UUID.toString, and a malformed key makes fromString
            // throw, which stops the load.
            UUID uuid = UUID.fromString(key);
            CompoundTag entry = players.getCompound(key);

            String lang = entry.getString("language");
            boolean enabled = entry.getBoolean("translationsEnabled");

            state.perPlayer.put(uuid, new PlayerTranslationSettings(lang, enabled));
        }

        return state;
    }

    @Override
    public CompoundTag save(CompoundTag nbt, HolderLookup.Provider provider) {
        // The whole map is written each time, so an entry removed from memory would drop out of
        // the saved data.
        CompoundTag players = new CompoundTag();

        for (Map.Entry<UUID, PlayerTranslationSettings> entry : perPlayer.entrySet()) {
            CompoundTag playerNbt = new CompoundTag();
            PlayerTranslationSettings settings = entry.getValue();

            playerNbt.putString("language", settings.language());
            playerNbt.putBoolean("translationsEnabled", settings.translationsEnabled());

            players.put(entry.getKey().toString(), playerNbt);
        }

        nbt.put("players", players);
        return nbt;
    }

    /**
     * Must be called only once the overworld is loaded. Otherwise it throws. computeIfAbsent loads
     * or creates the store once and hands the same instance to later callers.
     */
    public static ServerPlayerTranslationSettings get(MinecraftServer server) {
        ServerLevel overworld = server.getLevel(Level.OVERWORLD);
        if (overworld == null) {
            throw new IllegalStateException("Overworld is not available yet");
        }

        return overworld.getDataStorage()
                .computeIfAbsent(FACTORY, STATE_KEY);
    }
}
