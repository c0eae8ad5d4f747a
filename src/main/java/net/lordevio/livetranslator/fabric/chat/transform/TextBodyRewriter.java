/*
 * Replaces the body text of a chat line with translated text while keeping the surrounding
 * component tree and its styles. It first tries the slot BodyLocator reports, either a
 * translatable argument or a top-level sibling. Next comes a recursive search through siblings and
 * translatable arguments. Last is a flat string replacement that drops inner formatting. The
 * chosen tier and detail are logged at debug level, and the original component comes back
 * unchanged when nothing matches.
 */
package net.lordevio.livetranslator.fabric.chat.transform;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.lordevio.livetranslator.utility.LiveTranslatorLogger;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.contents.TranslatableContents;

import org.jetbrains.annotations.Nullable;

final class TextBodyRewriter {
    private TextBodyRewriter() {}

    /**
     * Tiers serve only as log labels. The deep rewrite reports SIBLING_SUBTREE even when the match
     * lay inside a translatable argument.
     */
    enum ReplaceTier {
        TRANS_ARG,
        SIBLING_SUBTREE,
        FALLBACK_FLAT,
        NO_MATCH
    }

    static Component replaceBodyPreservingFormat(
        Component original,
        String oldBodyPlain,
        String newBodyPlain
    ) {
        ReplaceOutcome out = replace0(original, oldBodyPlain, newBodyPlain);
        LiveTranslatorLogger.LOGGER.debug("replaceBody tier={} detail={}", out.tier, out.detail);
        return out.text;
    }

    private static final class ReplaceOutcome {
        final Component text;
        final ReplaceTier tier;
        final String detail;

        ReplaceOutcome(Component text, ReplaceTier tier, String detail) {
            this.text = text;
            this.tier = tier;
            this.detail = detail;
        }
    }

    private static ReplaceOutcome replace0(
        Component original,
        String oldBodyPlain,
        String newBodyPlain
    ) {
        // With no original, the translation is returned as a bare literal, or an empty one if it
        // is also null.
        if (original == null) {
            return new ReplaceOutcome(Component.literal(newBodyPlain == null ? "" : newBodyPlain), ReplaceTier.FALLBACK_FLAT, "original=null");
        }
        if (oldBodyPlain == null) oldBodyPlain = "";
        if (newBodyPlain == null) newBodyPlain = "";
        // An empty old body is not searched for, because it would match every position.
        if (oldBodyPlain.isEmpty()) {
            return new ReplaceOutcome(original, ReplaceTier.NO_MATCH, "oldBody empty");
        }

        // If the located slot cannot be rebuilt, the method falls through to the deep rewrite
        // instead of giving up.
        BodyLocator.BodyTarget target = BodyLocator.locate(original, oldBodyPlain);
        if (target.kind == BodyLocator.Kind.TRANS_ARG_INDEX) {
            Component rebuilt = replaceTranslatableArgByIndex(original, target.index, newBodyPlain);
            if (rebuilt != null) {
                return new ReplaceOutcome(rebuilt, ReplaceTier.TRANS_ARG, target.detail);
            }
        } else if (target.kind == BodyLocator.Kind.SIBLING_INDEX) {
            Component rebuilt = replaceSiblingByIndex(original, target.index, newBodyPlain, oldBodyPlain);
            if (rebuilt != null) {
                return new ReplaceOutcome(rebuilt, ReplaceTier.SIBLING_SUBTREE, target.detail);
            }
        }

        RewriteResult deep = rewriteDeep(original, oldBodyPlain, newBodyPlain);
        if (deep.changed) {
            return new ReplaceOutcome(deep.text, ReplaceTier.SIBLING_SUBTREE, "deepRewrite");
        }

        // The flat fallback collapses the whole tree into one literal that carries only the root
        // style, so inner colours and click events are lost. Only the first occurrence is
        // replaced.
        String flat = original.getString();
        String replaced = replaceFirst(flat, oldBodyPlain, newBodyPlain);
        if (!Objects.equals(flat, replaced)) {
            MutableComponent lit = Component.literal(replaced);
            lit.setStyle(original.getStyle());
            return new ReplaceOutcome(lit, ReplaceTier.FALLBACK_FLAT, "flatReplace");
        }
        return new ReplaceOutcome(original, ReplaceTier.NO_MATCH, "no match");
    }

    private static @Nullable Component replaceTranslatableArgByIndex(Component node, int argIndex, String newBodyPlain) {
        if (!(node.getContents() instanceof TranslatableContents tc)) {
            return null;
        }
        Object[] args = tc.getArgs();
        if (args == null || argIndex < 0 || argIndex >= args.length) {
            return null;
        }

        // The argument array is cloned so the original contents keep their arguments. The new
        // literal takes the old argument's style, so a grey body stays grey.
        Object[] newArgs = args.clone();
        MutableComponent replacement = Component.literal(newBodyPlain);
        Object oldArg = args[argIndex];
        if (oldArg instanceof Component oldC) {
            replacement.setStyle(oldC.getStyle());
        }
        newArgs[argIndex] = replacement;
        // Rebuilding from the same key keeps the pattern. The root style and the original siblings
        // are carried over.
        MutableComponent rebuilt = Component.translatable(tc.getKey(), newArgs);
        rebuilt.setStyle(node.getStyle());

        for (Component sib : node.getSiblings()) {
            rebuilt.append(sib);
        }
        return rebuilt;
    }

    private static @Nullable Component replaceSiblingByIndex(
        Component node,
        int siblingIndex,
        String newBodyPlain,
        String oldBodyPlain
    ) {
        List<Component> sibs = node.getSiblings();
        if (siblingIndex < 0 || siblingIndex >= sibs.size()) {
            return null;
        }
        Component target = sibs.get(siblingIndex);
        // The string is checked again so a stale index cannot replace the wrong sibling.
        if (!Objects.equals(target.getString(), oldBodyPlain)) {
            return null;
        }

        MutableComponent rebuilt = node.copy();
        // The copy keeps the node's own contents and style. Its siblings are cleared and appended
        // again in order, with only the target swapped.
        rebuilt.getSiblings().clear();
        for (int i = 0; i < sibs.size(); i++) {
            if (i == siblingIndex) {
                MutableComponent replacement = Component.literal(newBodyPlain);
                replacement.setStyle(target.getStyle());
                rebuilt.append(replacement);
            } else {
                rebuilt.append(sibs.get(i));
            }
        }
        return rebuilt;
    }

    private record RewriteResult(Component text, boolean changed) {
    }

    /**
     * Recurses depth-first. Every sibling whose string equals the old body is replaced, not just
     * the first, but a translatable node that matched stops there and its siblings are not
     * searched.
     */
    private static RewriteResult rewriteDeep(
        Component node,
        String oldBodyPlain,
        String newBodyPlain
    ) {
        RewriteResult trans = rewriteTranslatable(node, oldBodyPlain, newBodyPlain);
        if (trans.changed) {
            return trans;
        }

        List<Component> sibs = node.getSiblings();
        if (sibs.isEmpty()) {
            return new RewriteResult(node, false);
        }

        boolean anyChanged = false;
        List<Component> newSibs = new ArrayList<>(sibs.size());
        for (Component s : sibs) {
            if (Objects.equals(s.getString(), oldBodyPlain)) {
                MutableComponent replacement = Component.literal(newBodyPlain);
                replacement.setStyle(s.getStyle());
                newSibs.add(replacement);
                anyChanged = true;
                continue;
            }
            // Non-matching siblings are searched recursively; unchanged subtrees come back as the
            // same object.
            RewriteResult child = rewriteDeep(s, oldBodyPlain, newBodyPlain);
            newSibs.add(child.text);
            anyChanged |= child.changed;
        }

        // Nothing below matched, so the node itself is returned and no copy is made.
        if (!anyChanged) {
            return new RewriteResult(node, false);
        }

        MutableComponent rebuilt = node.copy();
        rebuilt.getSiblings().clear();
        for (Component ns : newSibs) {
            rebuilt.append(ns);
        }
        return new RewriteResult(rebuilt, true);
    }

    private static RewriteResult rewriteTranslatable(
        Component node,
        String oldBodyPlain,
        String newBodyPlain
    ) {
        if (!(node.getContents() instanceof TranslatableContents tc)) {
            return new RewriteResult(node, false);
        }

        Object[] args = tc.getArgs();
        if (args == null || args.length == 0) {
            return new RewriteResult(node, false);
        }

        // The first pass looks for an argument whose whole string is the body. The second pass
        // recurses into each argument and may change several of them.
        for (int i = 0; i < args.length; i++) {
            Object arg = args[i];
            if (arg instanceof Component argComp && Objects.equals(argComp.getString(), oldBodyPlain)) {
                Object[] newArgs = args.clone();
                MutableComponent replacement = Component.literal(newBodyPlain);
                replacement.setStyle(argComp.getStyle());
                newArgs[i] = replacement;

                MutableComponent rebuilt = Component.translatable(tc.getKey(), newArgs);
                rebuilt.setStyle(node.getStyle());
                for (Component sib : node.getSiblings()) {
                    rebuilt.append(sib);
                }
                return new RewriteResult(rebuilt, true);
            }
        }

        boolean anyChanged = false;
        Object[] newArgs = args.clone();
        for (int i = 0; i < newArgs.length; i++) {
            Object arg = newArgs[i];
            if (arg instanceof Component argComp) {
                RewriteResult rr = rewriteDeep(argComp, oldBodyPlain, newBodyPlain);
                if (rr.changed) {
                    newArgs[i] = rr.text;
                    anyChanged = true;
                }
            }
        }

        if (!anyChanged) {
            return new RewriteResult(node, false);
        }

        MutableComponent rebuilt = Component.translatable(tc.getKey(), newArgs);
        rebuilt.setStyle(node.getStyle());
        for (Component sib : node.getSiblings()) {
            rebuilt.append(sib);
        }
        return new RewriteResult(rebuilt, true);
    }

    /**
     * A plain indexOf substitution with no regex. For example, ("<Bob> hi hi", "hi", "hallo")
     * gives "<Bob> hallo hi".
     */
    private static String replaceFirst(String haystack, String needle, String replacement) {
        if (haystack == null) return "";
        if (needle == null || needle.isEmpty()) return haystack;
        int idx = haystack.indexOf(needle);
        if (idx < 0) return haystack;
        return haystack.substring(0, idx) + replacement + haystack.substring(idx + needle.length());
    }
}
