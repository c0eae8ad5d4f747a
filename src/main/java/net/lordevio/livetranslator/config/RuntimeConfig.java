/*
 * Plain mutable holder that SnakeYAML fills from the YAML file; each field's initial value is its
 * default, and the empty strings are replaced with defaults by RuntimeConfigResolver.
 */
package net.lordevio.livetranslator.config;

public final class RuntimeConfig {
	public Python python = new Python();

	public Server server = new Server();

	public Models models = new Models();

	public Translator translator = new Translator();

	public static final class Python {
		public String executable = "";
	}

	public static final class Server {
		public int port = 5005;
	}

	public static final class Models {
		public String path = "";
	}

	public static final class Translator {
		public boolean autoStart = false;
	}
}
