// Stand-in for Mojang's DataFixerUpper codecs: builds a record codec from its fields.
package com.mojang.serialization.codecs;

import java.util.function.BiFunction;
import java.util.function.Function;

import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

public record RecordCodecBuilder<O, F>(MapCodec<F> field, Function<O, F> getter) {

    public static <O> Codec<O> create(Function<Instance<O>, Codec<O>> builder) {
        return builder.apply(new Instance<>());
    }

    private void encodeInto(JsonObject out, O value) {
        out.add(field.name(), field.codec().encode(getter.apply(value)));
    }

    private F decodeFrom(JsonObject in) {
        return field.codec().decode(in.get(field.name()));
    }

    public static final class Instance<O> {
        /**
         * Only two-field groups exist here, while DataFixerUpper's Instance.group has overloads
         * for one up to sixteen fields.
         */
        public <T1, T2> P2<O, T1, T2> group(RecordCodecBuilder<O, T1> f1, RecordCodecBuilder<O, T2> f2) {
            return new P2<>(f1, f2);
        }
    }

    public record P2<O, T1, T2>(RecordCodecBuilder<O, T1> f1, RecordCodecBuilder<O, T2> f2) {
        public Codec<O> apply(Instance<O> instance, BiFunction<T1, T2, O> constructor) {
            return Codec.of(value -> {
                JsonObject out = new JsonObject();
                f1.encodeInto(out, value);
                f2.encodeInto(out, value);
                return out;
            }, json -> constructor.apply(f1.decodeFrom(json.getAsJsonObject()), f2.decodeFrom(json.getAsJsonObject())));
        }
    }
}
