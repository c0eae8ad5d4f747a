/*
 * Builds styled text as a tree in which each node holds a literal, a style made of an optional
 * color and an italic flag, and child nodes. Every modifier returns a new node with its own copy
 * of the child list, so earlier values keep their state, and children() hands out an unmodifiable
 * copy.
 */
package net.lordevio.livetranslator.text;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class CText {

    public enum Color { RED, GREEN, BLUE, GRAY }

    public static final class Style {
        public final Color color;
        public final boolean italic;

        public Style(Color color, boolean italic) {
            this.color = color;
            this.italic = italic;
        }

        /**
         * A null color means no color is set.
         */
        public static Style empty() {
            return new Style(null, false);
        }

        public Style withColor(Color c) {
            return new Style(c, this.italic);
        }

        public Style withItalic(boolean i) {
            return new Style(this.color, i);
        }
    }

    private final String literal;
    private final Style style;
    private final List<CText> children;

    private CText(String literal, Style style, List<CText> children) {
        this.literal = literal;
        this.style = style;
        this.children = children;
    }

    public static CText literal(String s) {
        // Null literals are rejected here; a node starts unstyled with no children.
        return new CText(Objects.requireNonNull(s), Style.empty(), new ArrayList<>());
    }

    public CText style(Style s) {
        return new CText(this.literal, Objects.requireNonNull(s), new ArrayList<>(this.children));
    }

    public CText color(Color c) {
        return style(this.style.withColor(c));
    }

    /**
     * Only ever turns italic on; turning it off needs style() with withItalic(false).
     */
    public CText italic() {
        return style(this.style.withItalic(true));
    }

    /**
     * Appends after the existing children and keeps their order; null children are rejected, which
     * also keeps List.copyOf in children() from throwing.
     */
    public CText append(CText other) {
        ArrayList<CText> next = new ArrayList<>(this.children);
        next.add(Objects.requireNonNull(other));
        return new CText(this.literal, this.style, next);
    }

    public String literal() {
        return literal;
    }

    public Style style() {
        return style;
    }

    public List<CText> children() {
        return List.copyOf(children);
    }
}
