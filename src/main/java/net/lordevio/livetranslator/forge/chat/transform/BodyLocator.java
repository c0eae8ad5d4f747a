/*
 * Finds where the plain message body sits inside a chat line's component tree, so that the body
 * can be swapped without losing the formatting around it. For a translatable line it checks the
 * component arguments first, preferring index 1 and then any argument whose rendered text equals
 * the body. Otherwise it checks the line's direct siblings. The result gives the kind of slot, its
 * index and a short detail string that the caller logs.
 */
package net.lordevio.livetranslator.forge.chat.transform;

import java.util.List;
import java.util.Objects;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;
import net.minecraft.network.chat.contents.TranslatableContents;

final class BodyLocator
{
    private BodyLocator() {}

    /**
     * The body is in an argument of the translatable contents, in a direct sibling, or was not
     * found.
     */
    enum Kind { TRANS_ARG_INDEX, SIBLING_INDEX, NONE }

    static final class BodyTarget
    {
        final Kind   kind;
        final int    index;
        final String detail;

        private BodyTarget(final Kind k, final int i, final String d)
        {
            this.kind   = k;
            this.index  = i;
            this.detail = d;
        }

        static BodyTarget transArg(final int i, final String d)
        {
            return new BodyTarget(Kind.TRANS_ARG_INDEX, i, d);
        }

        static BodyTarget sibling(final int i, final String d)
        {
            return new BodyTarget(Kind.SIBLING_INDEX, i, d);
        }

        static BodyTarget none(final String d)
        {
            // A miss carries index -1, so callers must check the kind before they use the index.
            return new BodyTarget(Kind.NONE, -1, d);
        }
    }

    /**
     * Matching needs the rendered string to equal the body exactly, so a body split over several
     * siblings or joined with other text gives NONE. Nested children of siblings are not searched.
     */
    static BodyTarget locate(final Component fullLine, final String oldBodyPlain)
    {
        final ComponentContents contents = fullLine.getContents();

        if (contents instanceof final TranslatableContents tc)
        {
            final Object[] args = tc.getArgs();

            if (args != null)
            {
                // The usual chat format puts the message body in the second argument
                if (args.length >= 2 && args[1] instanceof final Component c1 && Objects.equals(c1.getString(), oldBodyPlain))
                    return BodyTarget.transArg(1, "key=" + tc.getKey() + " argIndex=1");

                // If index 1 did not match, the first other matching argument wins: args [Bob,
                // time, "hi"] with body "hi" gives index 2.
                for (int i = 0; i < args.length; i++)
                {
                    final Object a = args[i];

                    if (a instanceof final Component c && Objects.equals(c.getString(), oldBodyPlain))
                        return BodyTarget.transArg(i, "key=" + tc.getKey() + " argIndex=" + i);
                }
            }
        }

        final List<Component> sibs = fullLine.getSiblings();

        for (int i = 0; i < sibs.size(); i++)
        {
            if (Objects.equals(sibs.get(i).getString(), oldBodyPlain))
                return BodyTarget.sibling(i, "siblingIndex=" + i);
        }

        return BodyTarget.none("locator miss");
    }
}
