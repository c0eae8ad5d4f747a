/*
 * Holds the single SLF4J logger named "LiveTranslatorMod" that these classes share.
 */
package net.lordevio.livetranslator.utility;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LiveTranslatorLogger {

    public static final Logger LOGGER = LoggerFactory.getLogger("LiveTranslatorMod");

}
