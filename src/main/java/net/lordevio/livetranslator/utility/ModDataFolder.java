/*
 * Holds the mod's data directory: setup creates it as baseDir/modId, and get returns it, throwing
 * until setup has run.
 */
package net.lordevio.livetranslator.utility;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

public final class ModDataFolder {

	private static Path MOD_FOLDER;
	
	private ModDataFolder() {}
	public static Path get() {

		if (MOD_FOLDER == null) {
			throw new IllegalStateException("ModDataFolder not initialized yet");
		}
		
		return MOD_FOLDER;
		
	}

   /**
    * A later call replaces the stored folder, so paths already resolved from the old one keep
    * pointing there.
    */
   public static void setup(Path baseDir, String modId) {

        Path folder = baseDir.resolve(modId);

        try {
            Files.createDirectories(folder);
        } catch (IOException e) {
            throw new RuntimeException("Failed to create mod folder: " + folder, e);
        }
        
		// Assigned only after the directory is created, so a failed setup leaves get throwing.
		MOD_FOLDER = folder;
        LiveTranslatorLogger.LOGGER.info("LiveTranslator folder: {}", MOD_FOLDER);
    
	}

}
