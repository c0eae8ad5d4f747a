// Stand-in for Minecraft 26.1's TranslatableContents: a language key filled with arguments.
package net.minecraft.network.chat.contents;

import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;

public final class TranslatableContents implements ComponentContents {
    private static final Map<String, String> LANGUAGE = Map.of("chat.type.text", "<%s> %s");

    private final String key;
    private final Object[] args;

    public TranslatableContents(String key, Object[] args) {
        this.key = key;
        this.args = args;
    }

    public String getKey() { return key; }

    public Object[] getArgs() { return args; }

    @Override
    public String text() {
        String template = LANGUAGE.getOrDefault(key, key);
        StringBuilder out = new StringBuilder();
        int next = 0;
        int at;
        int from = 0;
        // Only plain %s is filled here, in order, while Minecraft also handles positional %1$s and
        // the %% escape.
        while ((at = template.indexOf("%s", from)) >= 0) {
            Object arg = next < args.length ? args[next++] : "";
            out.append(template, from, at).append(arg instanceof Component c ? c.getString() : String.valueOf(arg));
            from = at + 2;
        }
        return out.append(template.substring(from)).toString();
    }
}
