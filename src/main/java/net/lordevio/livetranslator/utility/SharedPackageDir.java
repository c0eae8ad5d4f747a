/*
 * Returns the per-user directory .local/share/minecraft_livetranslator_mod under the home
 * directory, creating it if needed.
 */
package net.lordevio.livetranslator.utility;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Objects;

public final class SharedPackageDir {

	private static final String SHARED_DIR_NAME = "minecraft_livetranslator_mod";

	public static Path getSharedDir() { 
		
		return forApp(SHARED_DIR_NAME); 
		
	}

    private static Path forApp(String appName) {
       
		Objects.requireNonNull(appName, "appName cannot be null");

        // Resolve the user's home directory reliably
        String userHome = System.getProperty("user.home");
        if (userHome == null)
            throw new IllegalStateException("Could not determine user.home");

        // Build ~/.local/share/<appName>
        Path suffix = Paths.get(".local", "share", appName);
        // Example: a user.home of /home/user gives
        // /home/user/.local/share/minecraft_livetranslator_mod, and the same layout is used on
        // every operating system.
        Path fullPath = Paths.get(userHome).resolve(suffix);

        try {
            // Does nothing if the directory already exists. Any failure is rethrown as an
            // IllegalStateException, so callers either get a path or an exception.
            Files.createDirectories(fullPath);
        } catch (Exception e) {
            throw new IllegalStateException("Could not create directory " + fullPath, e);
        }
        return fullPath;
    
	}
	
}
