/*
 * Finds where a chat line's plain body text sits inside its component tree so the rewriter can
 * swap only that piece. It checks translatable arguments first, trying argument 1 before the
 * others, and then the top-level siblings. Each candidate's flattened string must equal the old
 * body exactly. The result is a target holding the slot kind, its index and a debug detail string;
 * a miss gives kind NONE.
 */
package net.lordevio.livetranslator.fabric.chat.transform;

import java.util.List;
import java.util.Objects;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;
import net.minecraft.network.chat.contents.TranslatableContents;

final class BodyLocator {
    private BodyLocator() {}

    enum Kind { TRANS_ARG_INDEX, SIBLING_INDEX, NONE }

    static final class BodyTarget {
        final Kind kind;
        final int index;
        final String detail;

        private BodyTarget(Kind kind, int index, String detail) {
            this.kind = kind;
            this.index = index;
            this.detail = detail;
        }

        static BodyTarget transArg(int argIndex, String detail) {
            return new BodyTarget(Kind.TRANS_ARG_INDEX, argIndex, detail);
        }

        static BodyTarget sibling(int siblingIndex, String detail) {
            return new BodyTarget(Kind.SIBLING_INDEX, siblingIndex, detail);
        }

        static BodyTarget none(String detail) {
            // An index of -1 marks that there is no slot, so callers must check kind before they
            // use index.
            return new BodyTarget(Kind.NONE, -1, detail);
        }
    }

    static BodyTarget locate(Component fullLine, String oldBodyPlain) {
        ComponentContents contents = fullLine.getContents();
        if (contents instanceof TranslatableContents tc) {
            Object[] args = tc.getArgs();
            if (args != null) {
                // Argument 1 is tried before the scan because in a two-argument chat pattern it
                // holds the body. If both sender and body read "hi", index 1 wins over the sender
                // at index 0.
                if (args.length >= 2 && args[1] instanceof Component c1
                    && Objects.equals(c1.getString(), oldBodyPlain)) {
                    return BodyTarget.transArg(1, "key=" + tc.getKey() + " argIndex=1");
                }
                for (int i = 0; i < args.length; i++) {
                    Object o = args[i];
                    if (o instanceof Component c && Objects.equals(c.getString(), oldBodyPlain)) {
                        return BodyTarget.transArg(i, "key=" + tc.getKey() + " argIndex=" + i);
                    }
                }
            }
        }

        // Only direct siblings are compared, not deeper descendants. A body nested further down
        // gives NONE, and TextBodyRewriter then falls back to its recursive rewrite.
        List<Component> sibs = fullLine.getSiblings();
        for (int i = 0; i < sibs.size(); i++) {
            Component s = sibs.get(i);
            if (Objects.equals(s.getString(), oldBodyPlain)) {
                return BodyTarget.sibling(i, "siblingIndex=" + i);
            }
        }
        return BodyTarget.none("locator miss");
    }
}
