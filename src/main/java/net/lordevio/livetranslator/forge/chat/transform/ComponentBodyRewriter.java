/*
 * Replaces the body text of a chat line component with new text while keeping the structure and
 * styles around it. It tries, in order, the slot found by BodyLocator, a recursive search through
 * siblings and translatable arguments, and finally a string replacement on the flattened line,
 * turned into a single styled literal. The tier reached and a detail string are logged at debug
 * level. When nothing matches, the original component is returned.
 */
package net.lordevio.livetranslator.forge.chat.transform;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.lordevio.livetranslator.utility.LiveTranslatorLogger;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.contents.TranslatableContents;

import org.jetbrains.annotations.Nullable;

final class ComponentBodyRewriter
{
    private ComponentBodyRewriter() {}

    /**
     * SIBLING_SUBTREE is reported both for a located sibling and for any change made by the deep
     * rewrite, including changes inside translatable arguments.
     */
    enum ReplaceTier { TRANS_ARG, SIBLING_SUBTREE, FALLBACK_FLAT, NO_MATCH }

    static Component replaceBodyPreservingFormat(final Component original, final String oldBodyPlain, final String newBodyPlain)
    {
        final ReplaceOutcome out = replace0(original, oldBodyPlain, newBodyPlain);
        LiveTranslatorLogger.LOGGER.debug("replaceBody tier={} detail={}", out.tier, out.detail);
        return out.component;
    }

    private static final class ReplaceOutcome
    {
        final Component    component;
        final ReplaceTier  tier;
        final String       detail;

        ReplaceOutcome(final Component c, final ReplaceTier t, final String d)
        {
            this.component = c;
            this.tier      = t;
            this.detail    = d;
        }
    }

    // Tries the located target first, then a recursive rewrite, and finally a flat string replacement
    private static ReplaceOutcome replace0(final Component original, final String oldBodyPlain, final String newBodyPlain)
    {
        // With no original there is nothing to keep, so the new text alone becomes a literal.
        if (original == null)
            return new ReplaceOutcome(Component.literal(newBodyPlain == null ? "" : newBodyPlain), ReplaceTier.FALLBACK_FLAT, "original=null");

        final String oldBody = oldBodyPlain == null ? "" : oldBodyPlain;
        final String newBody = newBodyPlain == null ? "" : newBodyPlain;

        // With no old body to look for, the line is returned untouched as NO_MATCH.
        if (oldBody.isEmpty())
            return new ReplaceOutcome(original, ReplaceTier.NO_MATCH, "oldBody empty");

        final BodyLocator.BodyTarget target = BodyLocator.locate(original, oldBody);

        if (target.kind == BodyLocator.Kind.TRANS_ARG_INDEX)
        {
            final Component rebuilt = replaceTranslatableArgByIndex(original, target.index, newBody);

            // A null rebuild falls through to the deep rewrite instead of ending the attempt.
            if (rebuilt != null)
                return new ReplaceOutcome(rebuilt, ReplaceTier.TRANS_ARG, target.detail);
        }
        else if (target.kind == BodyLocator.Kind.SIBLING_INDEX)
        {
            final Component rebuilt = replaceSiblingByIndex(original, target.index, newBody, oldBody);

            if (rebuilt != null)
                return new ReplaceOutcome(rebuilt, ReplaceTier.SIBLING_SUBTREE, target.detail);
        }

        final RewriteResult deep = rewriteDeep(original, oldBody, newBody);

        if (deep.changed)
            return new ReplaceOutcome(deep.component, ReplaceTier.SIBLING_SUBTREE, "deepRewrite");

        // Flattening keeps only the root style, so styles, hovers and clicks on inner parts are
        // lost. This is reached when the body spans parts, such as siblings "ho" and "la" for body
        // "hola".
        final String flat     = original.getString();
        final String replaced = replaceFirst(flat, oldBody, newBody);

        if (!Objects.equals(flat, replaced))
        {
            final MutableComponent lit = Component.literal(replaced);
            return new ReplaceOutcome(lit.withStyle(original.getStyle()), ReplaceTier.FALLBACK_FLAT, "flatReplace");
        }

        return new ReplaceOutcome(original, ReplaceTier.NO_MATCH, "no match");
    }

    /**
     * Rebuilds the translatable with the same key and a cloned argument array. The chosen argument
     * becomes a literal with the old argument's style, or no style if the old argument was not a
     * component. Returns null for a node that is not translatable or for an index out of range.
     */
    @Nullable
    private static Component replaceTranslatableArgByIndex(final Component node, final int argIndex, final String newBodyPlain)
    {
        final ComponentContents contents = node.getContents();

        if (contents instanceof final TranslatableContents tc)
        {
            final Object[] args = tc.getArgs();

            if (args == null || argIndex < 0 || argIndex >= args.length)
                return null;

            final Object[] newArgs = args.clone();
            MutableComponent replacement = Component.literal(newBodyPlain);
            final Object oldArg = args[argIndex];

            if (oldArg instanceof final Component oldComp)
                replacement = replacement.withStyle(oldComp.getStyle());

            newArgs[argIndex] = replacement;

            final MutableComponent rebuilt = Component.translatable(tc.getKey(), newArgs).withStyle(node.getStyle());

            // A freshly built translatable has no siblings, so the node's siblings are appended
            // again in order.
            for (final Component sib : node.getSiblings())
                rebuilt.append(sib);

            return rebuilt;
        }

        return null;
    }

    /**
     * Checks again that the sibling still renders as the old body and returns null if it does not.
     * The copy keeps the node's contents, its style and every other sibling in order.
     */
    @Nullable
    private static Component replaceSiblingByIndex(final Component node, final int siblingIndex,
                                                   final String newBodyPlain, final String oldBodyPlain)
    {
        final List<Component> sibs = node.getSiblings();

        if (siblingIndex < 0 || siblingIndex >= sibs.size())
            return null;

        final Component target = sibs.get(siblingIndex);

        if (!Objects.equals(target.getString(), oldBodyPlain))
            return null;

        final MutableComponent rebuilt = node.copy();
        // The copy starts with the node's siblings, so they are cleared before appending; without
        // this each sibling would appear twice.
        rebuilt.getSiblings().clear();

        for (int i = 0; i < sibs.size(); i++)
        {
            if (i == siblingIndex)
            {
                // One literal replaces the whole sibling subtree, so any children of the sibling
                // are dropped and only its own style is kept.
                final MutableComponent replacement = Component.literal(newBodyPlain).withStyle(target.getStyle());
                rebuilt.append(replacement);
                continue;
            }

            rebuilt.append(sibs.get(i));
        }

        return rebuilt;
    }

    private record RewriteResult(Component component, boolean changed) {}

    /**
     * Works depth first: the node's translatable arguments come first, then each sibling. Every
     * sibling whose whole text equals the old body is replaced, and the rest are searched
     * recursively, so several matches can change in one pass. When nothing changes, the same node
     * comes back with changed false.
     */
    private static RewriteResult rewriteDeep(final Component node, final String oldBodyPlain, final String newBodyPlain)
    {
        final RewriteResult trans = rewriteTranslatable(node, oldBodyPlain, newBodyPlain);
        // When one of the node's own arguments changed, its siblings are not examined.
        if (trans.changed)
            return trans;

        final List<Component> sibs = node.getSiblings();

        if (sibs.isEmpty())
            return new RewriteResult(node, false);

        boolean anyChanged = false;
        final List<Component> newSibs = new ArrayList<>(sibs.size());

        for (final Component sibling : sibs)
        {
            if (Objects.equals(sibling.getString(), oldBodyPlain))
            {
                final MutableComponent replacement = Component.literal(newBodyPlain).withStyle(sibling.getStyle());
                newSibs.add(replacement);
                anyChanged = true;
                continue;
            }

            final RewriteResult child = rewriteDeep(sibling, oldBodyPlain, newBodyPlain);
            newSibs.add(child.component);
            anyChanged |= child.changed;
        }

        if (!anyChanged)
            return new RewriteResult(node, false);

        final MutableComponent rebuilt = node.copy();
        rebuilt.getSiblings().clear();
        for (final Component ns : newSibs)
            rebuilt.append(ns);

        return new RewriteResult(rebuilt, true);
    }

    /**
     * Replaces only the first argument whose text equals the old body. Only when no argument
     * matches directly does it recurse into every component argument, and each of those may
     * change.
     */
    private static RewriteResult rewriteTranslatable(final Component node, final String oldBodyPlain, final String newBodyPlain)
    {
        final ComponentContents contents = node.getContents();

        if (contents instanceof final TranslatableContents tc)
        {
            final Object[] args = tc.getArgs();

            if (args == null || args.length == 0)
                return new RewriteResult(node, false);

            for (int i = 0; i < args.length; i++)
            {
                final Object arg = args[i];

                if (arg instanceof final Component argComp && Objects.equals(argComp.getString(), oldBodyPlain))
                {
                    final Object[] newArgs = args.clone();
                    final MutableComponent replacement = Component.literal(newBodyPlain).withStyle(argComp.getStyle());
                    newArgs[i] = replacement;

                    final MutableComponent rebuilt = Component.translatable(tc.getKey(), newArgs).withStyle(node.getStyle());

                    for (final Component sib : node.getSiblings())
                        rebuilt.append(sib);

                    return new RewriteResult(rebuilt, true);
                }
            }

            // No direct match: recurse into component arguments
            boolean anyChanged = false;
            // The clone leaves the original argument array untouched while changed arguments are
            // swapped in.
            final Object[] newArgs = args.clone();

            for (int i = 0; i < newArgs.length; i++)
            {
                final Object arg = newArgs[i];

                if (arg instanceof final Component argComp)
                {
                    final RewriteResult childResult = rewriteDeep(argComp, oldBodyPlain, newBodyPlain);

                    if (childResult.changed)
                    {
                        newArgs[i] = childResult.component;
                        anyChanged = true;
                    }
                }
            }

            if (!anyChanged)
                return new RewriteResult(node, false);

            final MutableComponent rebuilt = Component.translatable(tc.getKey(), newArgs).withStyle(node.getStyle());

            for (final Component sib : node.getSiblings())
                rebuilt.append(sib);

            return new RewriteResult(rebuilt, true);
        }

        return new RewriteResult(node, false);
    }

    /**
     * Matches literal text, not a regular expression, and only the first occurrence: ("a.b a.b",
     * "a.b", "x") gives "x a.b".
     */
    private static String replaceFirst(final String haystack, final String needle, final String replacement)
    {
        if (haystack == null)
            return "";

        if (needle == null || needle.isEmpty())
            return haystack;

        final int idx = haystack.indexOf(needle);

        if (idx < 0)
            return haystack;

        return haystack.substring(0, idx) + replacement + haystack.substring(idx + needle.length());
    }
}
