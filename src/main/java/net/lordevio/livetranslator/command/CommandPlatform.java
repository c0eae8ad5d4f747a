/*
 * Lets the shared command code reply to a command source of any platform type S.
 */
package net.lordevio.livetranslator.command;

import net.lordevio.livetranslator.text.CText;

public interface CommandPlatform<S> {
    void send(S source, CText message);
}
