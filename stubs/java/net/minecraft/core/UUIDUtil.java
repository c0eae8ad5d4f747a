// Stand-in for Minecraft 26.1's UUIDUtil: a UUID written as its string.
package net.minecraft.core;

import java.util.UUID;

import com.google.gson.JsonPrimitive;
import com.mojang.serialization.Codec;

public final class UUIDUtil {
    public static final Codec<UUID> STRING_CODEC = Codec.of(uuid -> new JsonPrimitive(uuid.toString()), json -> UUID.fromString(json.getAsString()));
}
