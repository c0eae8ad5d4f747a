/*
 * Stores each player's translation settings, keyed by UUID, as world saved data attached to the
 * overworld. The codec writes a map from UUID strings to records holding a language and a
 * translationsEnabled flag. Decoding fills a fresh PlayerSettingsStore from that map, and encoding
 * takes the store's snapshot. get loads or creates the instance through the overworld's data
 * storage, and callers who change the store must call setDirty for the change to be saved.
 */
package net.lordevio.livetranslator.forge.settings;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.lordevio.livetranslator.settings.PlayerSettingsStore;
import net.lordevio.livetranslator.settings.PlayerTranslationSettings;
import net.minecraft.core.UUIDUtil;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public final class ForgeServerPlayerTranslationData extends SavedData {
    private static final Codec<PlayerTranslationSettings> SETTINGS_CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.STRING.fieldOf("language").forGetter(PlayerTranslationSettings::language),
            Codec.BOOL.fieldOf("translationsEnabled").forGetter(PlayerTranslationSettings::translationsEnabled)
    ).apply(instance, PlayerTranslationSettings::new));

    private static final Codec<ForgeServerPlayerTranslationData> CODEC = Codec.unboundedMap(UUIDUtil.STRING_CODEC, SETTINGS_CODEC)
            .xmap(map -> {
                ForgeServerPlayerTranslationData data = new ForgeServerPlayerTranslationData();
                // Each decoded entry is added with put, so the new instance holds exactly the
                // entries read from the saved map.
                map.forEach((uuid, settings) -> data.store.put(uuid, settings));
                return data;
            }, data -> data.store.snapshot());

    /**
     * Registered under livetranslator:player_settings, and the constructor reference supplies an
     * empty instance when no saved data exists yet.
     */
    private static final SavedDataType<ForgeServerPlayerTranslationData> TYPE = new SavedDataType<>(
            Identifier.fromNamespaceAndPath("livetranslator", "player_settings"),
            ForgeServerPlayerTranslationData::new,
            CODEC,
            DataFixTypes.LEVEL
    );

    private final PlayerSettingsStore store = new PlayerSettingsStore();

    public PlayerSettingsStore store() {
        return store;
    }

    public static ForgeServerPlayerTranslationData get(MinecraftServer server) {
        ServerLevel overworld = server.getLevel(Level.OVERWORLD);
        // A missing overworld is reported as an error instead of handing back data that would not
        // be attached to any level.
        if (overworld == null) {
            throw new IllegalStateException("Overworld is null; cannot access SavedData");
        }
        return overworld.getDataStorage().computeIfAbsent(TYPE);
    }
}
