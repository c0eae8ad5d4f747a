// Part of the stand-in game client: applies a loader's client mixins to ChatComponent. The mixin class is
// subclassed at run time (ByteBuddy) so that its @Shadow fields and methods reach the ChatComponent, and each
// @Inject handler aimed at the TAIL of addPlayerMessage is called when that method ends.
package net.minecraft.client.main;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.bytebuddy.ByteBuddy;
import net.bytebuddy.implementation.InvocationHandlerAdapter;
import net.bytebuddy.matcher.ElementMatchers;
import net.minecraft.client.gui.components.ChatComponent;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

final class MixinBinder {
    private MixinBinder() {}

    static void apply(ChatComponent chat, List<String> configs) throws Exception {
        for (String config : configs) {
            JsonObject json = JsonParser.parseReader(new InputStreamReader(
                    MixinBinder.class.getClassLoader().getResourceAsStream(config), StandardCharsets.UTF_8)).getAsJsonObject();
            for (JsonElement name : json.getAsJsonArray("client")) {
                Class<?> mixin = Class.forName(json.get("package").getAsString() + "." + name.getAsString());
                if (!targets(mixin).contains(Type.getType(ChatComponent.class))) continue;
                Object bound = bind(mixin, chat);
                for (Method handler : mixin.getDeclaredMethods()) {
                    Inject inject = handler.getAnnotation(Inject.class);
                    // Only handlers whose first target starts with "addPlayerMessage(" and that
                    // inject at TAIL are hooked, and never as cancellable, while Mixin also
                    // resolves a bare method name and other injection points.
                    if (inject == null || !inject.method()[0].startsWith("addPlayerMessage(")
                            || Arrays.stream(inject.at()).map(At::value).noneMatch("TAIL"::equals)) continue;
                    handler.setAccessible(true);
                    chat.injectAddPlayerMessageTail(args -> call(handler, bound, args[0], args[1], args[2], new CallbackInfo("addPlayerMessage", false)));
                }
            }
        }
    }

    /** The classes a mixin's @Mixin names; Mixin keeps that annotation in the class file only, so ASM reads it. */
    private static List<?> targets(Class<?> mixin) throws Exception {
        ClassNode node = new ClassNode();
        try (InputStream in = mixin.getClassLoader().getResourceAsStream(mixin.getName().replace('.', '/') + ".class")) {
            new ClassReader(in).accept(node, ClassReader.SKIP_CODE);
        }
        for (AnnotationNode annotation : node.invisibleAnnotations) {
            if (annotation.desc.equals(Type.getDescriptor(Mixin.class))) return (List<?>) annotation.values.get(annotation.values.indexOf("value") + 1);
        }
        return List.of();
    }

    private static Object bind(Class<?> mixin, ChatComponent chat) throws Exception {
        Object bound = new ByteBuddy().subclass(mixin)
                .method(ElementMatchers.isAbstract())
                .intercept(InvocationHandlerAdapter.of((proxy, method, args) -> {
                    Method target = ChatComponent.class.getDeclaredMethod(method.getName(), method.getParameterTypes());
                    target.setAccessible(true);
                    return target.invoke(chat, args);
                }))
                .make().load(mixin.getClassLoader()).getLoaded()
                .getDeclaredConstructor().newInstance();
        for (Field field : mixin.getDeclaredFields()) {
            if (!field.isAnnotationPresent(Shadow.class)) continue;
            Field target = ChatComponent.class.getDeclaredField(field.getName());
            target.setAccessible(true);
            field.setAccessible(true);
            // Each @Shadow field gets the value ChatComponent holds at bind time, so a later
            // reassignment there, as of shownMessages, goes unseen, while under Mixin the shadow
            // is the target's own field.
            field.set(bound, target.get(chat));
        }
        return bound;
    }

    private static void call(Method handler, Object bound, Object... args) {
        try {
            handler.invoke(bound, args);
        } catch (IllegalAccessException | InvocationTargetException e) {
            throw new IllegalStateException("Mixin handler failed: " + handler, e);
        }
    }
}
