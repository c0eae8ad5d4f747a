/*
 * Converts the mod's own CText tree into a vanilla chat Component. Each node becomes a literal
 * whose color and italic flag are mapped to a Style, and its children are appended recursively in
 * order, so the tree's nesting is kept.
 */
package net.lordevio.livetranslator.forge.chat;

import net.lordevio.livetranslator.text.CText;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;

public final class CTextForgeConverter {

    private CTextForgeConverter() {}

    public static Component toComponent(CText t) {
        MutableComponent base = Component.literal(t.literal()).setStyle(toStyle(t.style())); // convert self color+italic to Style
        for (CText child : t.children()) {
            base.append(toComponent(child)); // children inherit parent's style
        }
        return base;
    }

    private static Style toStyle(CText.Style s) {
        Style out = Style.EMPTY;
        if (s.color != null) out = out.withColor(toFormatting(s.color)); // map common CText colors
        if (s.italic) out = out.withItalic(true); // set italic bit
        return out;
    }

    /**
     * The switch has no default branch, so it compiles only while every CText.Color constant has a
     * case here; a new color needs a matching ChatFormatting entry.
     */
    private static ChatFormatting toFormatting(CText.Color c) {
        return switch (c) { // direct mapping
            case RED -> ChatFormatting.RED;
            case GREEN -> ChatFormatting.GREEN;
            case BLUE -> ChatFormatting.BLUE;
            case GRAY -> ChatFormatting.GRAY;
        };
    }
}
