/*
 * Starts or adopts a local Python HTTP translation server on the configured port, stops it later,
 * and reports each stage as an event on the translator event bus. startServer does its work on a
 * background thread: it probes /status and adopts a server whose service name and protocol match;
 * otherwise it runs one-time setup (Python check, model, venv, pip install, script copy), launches
 * server.py from the venv with the model directory and port, and polls /status for up to 60
 * seconds. The owned process, the instance id and the initialized flag are shared state between
 * calls. stopServer destroys an owned process, or else asks a matching adopted server to shut down
 * over HTTP.
 */
package net.lordevio.livetranslator.translation.ctranslate2;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import net.lordevio.livetranslator.Services;
import net.lordevio.livetranslator.config.RuntimeConfigResolver;
import net.lordevio.livetranslator.event.TranslatorEvent;
import net.lordevio.livetranslator.event.TranslatorEventBus;
import net.lordevio.livetranslator.utility.LiveTranslatorLogger;
import net.lordevio.livetranslator.utility.ModDataFolder;

public class CTranslate2ServerManager {

	/**
	 * Both paths are resolved when the class loads, and ModDataFolder.get throws until setup has
	 * run, so ModDataFolder.setup must be called before this class is first used.
	 */
	private static final Path VENV_PATH = ModDataFolder.get().resolve("venv");
	private static final Path SERVER_SCRIPT = ModDataFolder.get().resolve("ctranslate2").resolve("server.py");
	
	/**
	 * Set only after every setup step succeeds, so a failed setup is attempted again on the next
	 * start.
	 */
	private static volatile boolean isInitialized = false;
	/**
	 * Null when no child process is owned, including after adopting an existing server; stopServer
	 * uses this to choose between killing the process and sending an HTTP shutdown.
	 */
	private static Process serverProcess;

	private static final int EXPECTED_PROTOCOL = 1;
	private static final String EXPECTED_SERVICE = "mc-livetranslator-ctranslate2";

	/**
	 * Holds the instanceId from /status for the server in use, whether adopted or started; cleared
	 * when the server is stopped.
	 */
	private static volatile String currentInstanceId = null;
	
	
	/**
	 * Returns at once, and the lock covers only launching the thread, not the probing and setup
	 * inside it. The outcome is reported as a TRANSLATOR_READY or ERROR event and is never thrown
	 * to the caller.
	 */
	public static synchronized void startServer() {
		
		new Thread(() -> {
			try {

				// 1) Check whether a compatible server is already running on the port
				int port = Services.runtimeConfig().server.port;
				var existing = probeStatus(port);
				// probeStatus accepts any /status JSON that has a service and an instanceId. A
				// server is adopted only if its service name and protocol number match; anything
				// else answering on the port leads to a new launch.
				if (existing != null &&  EXPECTED_SERVICE.equals(existing.service) && existing.protocol == EXPECTED_PROTOCOL) {

					// adopt
					LiveTranslatorLogger.LOGGER.info("Found existing CTranslate2 server on port {} (instanceId={}) – adopting.", port, existing.instanceId);
					// Dropping the process reference makes stopServer shut this server down over
					// HTTP instead of destroying a process.
					serverProcess = null;
					currentInstanceId = existing.instanceId;
					TranslatorEventBus.post(new TranslatorEvent(TranslatorEvent.Type.SERVER_ADOPTED));
					TranslatorEventBus.post(new TranslatorEvent(TranslatorEvent.Type.TRANSLATOR_READY));
					return;
				}

				// 2) Not found? Initialize and start new server
				if (!isInitialized) {
					initialize();
				}

				Path pythonVenvPath = getPythonVenvPath();
				Path modelDir = CTranslate2ModelManager.getDefaultModelDir();

				// Reuses a child that is still alive rather than launching a second one on the
				// same port.
				if (serverProcess == null || !serverProcess.isAlive()) {
					ProcessBuilder pb = new ProcessBuilder(
							pythonVenvPath.toString(),
							SERVER_SCRIPT.toAbsolutePath().toString(),
							modelDir.toString(),
							"--port",
							String.valueOf(port)
							);
					LiveTranslatorLogger.LOGGER.info("starting server with port: {}", port);
					LiveTranslatorLogger.LOGGER.info("Using server script: {}", SERVER_SCRIPT.toAbsolutePath());
					// stderr is merged into stdout so the one logger thread drains both streams;
					// an unread pipe can fill up and block the child.
					pb.redirectErrorStream(true); 
					TranslatorEventBus.post(new TranslatorEvent(TranslatorEvent.Type.SERVER_STARTING));
					serverProcess = pb.start();
					startProcessLogger(serverProcess, "[ct2-server]", "CTranslate2-Server-Log", true);
				}

				// Wait for /status to become healthy; validate protocol/service/instance
				var started = waitForServerStatus(60);
				if (started == null || !EXPECTED_SERVICE.equals(started.service) || started.protocol != EXPECTED_PROTOCOL) {
					String detail = (started == null) ? "No /status response from server (timeout)." : String.format("Incompatible /status: protocol=%d, service=%s, instanceId=%s", started.protocol, started.service, started.instanceId);
					TranslatorEventBus.post(new TranslatorEvent(TranslatorEvent.Type.ERROR, new IllegalStateException("CTranslate2 server failed to start: " + detail)));
					// Destroys a child launched above, or, if none is alive, sends a shutdown to a
					// compatible server that answers on the port.
					stopServer();
					return;
				}

				currentInstanceId = started.instanceId;
				LiveTranslatorLogger.LOGGER.info("CTranslate2 server ready (instanceId={}, pid={})", started.instanceId, started.pid);
				TranslatorEventBus.post(new TranslatorEvent(TranslatorEvent.Type.TRANSLATOR_READY));

			}
			catch (Exception e) {
				TranslatorEventBus.post(new TranslatorEvent(TranslatorEvent.Type.ERROR, e));
			}
			
		}, "CTranslate2-Server-Thread").start();
		
	}
	
	/**
	 * Called externally and by a failed start. STOPPED is posted on both paths, before the destroy
	 * when the process is owned.
	 */
	public static synchronized void stopServer() {

		int port = Services.runtimeConfig().server.port;

		// 1) If we own the process, stop locally
		if (serverProcess != null && serverProcess.isAlive()) {
			TranslatorEventBus.post(new TranslatorEvent(TranslatorEvent.Type.STOPPED));
			serverProcess.destroy();
			// Allows 5 s for a normal exit, then kills the process; on interrupt the flag is
			// restored and the reference is still cleared.
			try { if (!serverProcess.waitFor(5, TimeUnit.SECONDS)) serverProcess.destroyForcibly(); }
			catch (InterruptedException ie) { Thread.currentThread().interrupt(); }
			serverProcess = null;
			currentInstanceId = null;
			return;
		}

		// 2) Otherwise, see if an adopted compatible server is running and shut it down gracefully
		try {
            // Probes again so that only a server with a matching service and protocol receives the
            // shutdown; any failure is logged and STOPPED is still posted.
            var status = probeStatus(port);
            if (status != null && EXPECTED_SERVICE.equals(status.service) && EXPECTED_PROTOCOL == status.protocol) {
                LiveTranslatorLogger.LOGGER.info("Stopping adopted CTranslate2 server via /control/shutdown (instanceId={})", status.instanceId);
                callShutdown(port);
            }
        } catch (Exception e) {
            LiveTranslatorLogger.LOGGER.warn("Failed to shutdown adopted CTranslate2 server", e);
        }

		currentInstanceId = null;
		TranslatorEventBus.post(new TranslatorEvent(TranslatorEvent.Type.STOPPED));
	
	}
	
	/**
	 * The order matters: the system Python must work before it can create the venv, and pip runs
	 * from the venv's interpreter. An exception at any step leaves isInitialized false.
	 */
	private static void initialize() throws IOException, InterruptedException {
		
		TranslatorEventBus.post(new TranslatorEvent(TranslatorEvent.Type.DEPENDENCY_CHECK_START));
		assertPythonIsInstalled(); 
		
		CTranslate2ModelManager.ensureModelAvailable();
		
		TranslatorEventBus.post(new TranslatorEvent(TranslatorEvent.Type.ENV_SETUP_START));
		setupVenv();
		
		TranslatorEventBus.post(new TranslatorEvent(TranslatorEvent.Type.DEPENDENCIES_INSTALL_START));
		installDependencies();
		
		ensureServerScriptExists(); 
		
		isInitialized = true;
	}
	
	/**
	 * Runs the configured interpreter with --version. A nonzero exit throws here, and a missing
	 * executable makes start itself throw IOException.
	 */
	private static void assertPythonIsInstalled() throws IOException, InterruptedException {
		
		String pythonExecutable = RuntimeConfigResolver.pythonExecutable(Services.runtimeConfig());
		
		ProcessBuilder pb = new ProcessBuilder(pythonExecutable, "--version");
		pb.redirectErrorStream(true);
		Process process = pb.start();
		process.waitFor();
		
		if (process.exitValue() != 0) {
			throw new IOException("Python executable not found: " + pythonExecutable);
		}
		
	}
	
	private static Path getPythonVenvPath() {
        // Any os.name containing "win" counts as Windows, where a venv places its interpreter
        // under Scripts/python.exe instead of bin/python.
        if (System.getProperty("os.name").toLowerCase().contains("win")) {
            return VENV_PATH.resolve("Scripts").resolve("python.exe");
        } else {
            return VENV_PATH.resolve("bin").resolve("python");
        }
    }

	private static void setupVenv() throws IOException, InterruptedException {
		// The venv is created only when the folder is absent; an existing folder is reused as it
		// is.
		if (!VENV_PATH.toFile().exists()) {
			String pythonExecutable = RuntimeConfigResolver.pythonExecutable(Services.runtimeConfig());
			ProcessBuilder pb = new ProcessBuilder(pythonExecutable, "-m", "venv", VENV_PATH.toString());
			pb.redirectErrorStream(true);
        	Process process = pb.start();

			int exitCode = process.waitFor();

            if (exitCode != 0) {
                throw new IOException("Failed to create venv (exit code " + exitCode + ")");
            }
		}
	}

	private static void ensureServerScriptExists() throws IOException {
        // The bundled script is copied only when no file exists, so an existing server.py on disk
        // is kept even if the bundled one differs.
        if (!Files.exists(SERVER_SCRIPT)) {
            Files.createDirectories(SERVER_SCRIPT.getParent());
            // Copy the bundled script from the mod's resources
            try (InputStream in =
                 CTranslate2ServerManager.class.getClassLoader().getResourceAsStream("ctranslate2/server.py")) {
                if (in == null) {
                    throw new FileNotFoundException("ctranslate2/server.py not found in resources");
                }
                Files.copy(in, SERVER_SCRIPT);
            }
        }
    }

    private static void installDependencies() throws IOException, InterruptedException {
        Path pythonPath = getPythonVenvPath();
		
        // pip runs on every first start in a JVM, because only isInitialized, which is held in
        // memory, skips it.
        ProcessBuilder pb = new ProcessBuilder(
			pythonPath.toString(), "-m", "pip", "install",
			"ctranslate2", "sentencepiece", "transformers", "fastapi", "uvicorn", "langid"
		);
		pb.redirectErrorStream(true);
				
        Process process = pb.start();
		Thread logThread = startProcessLogger(process, "[pip]", "CTranslate2-Pip-Logger", true);

		int exitCode = process.waitFor();
		// Waits for the logger to drain pip's last output, so those lines are logged before any
		// failure is thrown.
		logThread.join();

            if (exitCode != 0) {
                throw new IOException("Failed to install dependencies (exit code " + exitCode + ")");
            }
    }

	/**
	 * Returns the started thread so callers can join it; lines are read in the platform default
	 * charset until the process closes its output.
	 */
	private static Thread startProcessLogger(Process process, String prefix, String threadName, boolean daemon) {
		Thread t = new Thread(() -> {
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
				
				String line;
				while ((line = reader.readLine()) != null) {
					LiveTranslatorLogger.LOGGER.info("{} {}", prefix, line);
				}
			} catch (IOException e) {
				LiveTranslatorLogger.LOGGER.warn("Error reading process output ({}):", prefix, e);
			}
		}, threadName);
		t.setDaemon(daemon);
		t.start();
		return t;
	}

	/**
	 * Gson fills these fields by name from the /status JSON. Missing numbers stay 0, so a reply
	 * without "protocol" fails the protocol 1 check; ready and startedAt are not checked.
	 */
	private static class StatusInfo {
        int protocol;
        String service;
        String instanceId;
        int pid;
        long startedAt;
        boolean ready;
    }

    /**
     * Returns null on a non-200 status, an unreachable port, a timeout, malformed JSON, or a
     * missing service or instanceId, so callers only test for null.
     */
    private static StatusInfo probeStatus(int port) {

		try {
            URL url = new URL("http://127.0.0.1:" + port + "/status");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(1000);
            conn.setReadTimeout(1000);
            int code = conn.getResponseCode();
            if (code != 200) {
				return null; 
			}

            try (InputStream in = conn.getInputStream()) {
                String json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                Gson gson = new Gson();
                StatusInfo info = gson.fromJson(json, StatusInfo.class);
                if (info == null || info.service == null || info.instanceId == null) {
					return null;
				}
                return info;
            }
        } catch (JsonSyntaxException e) {
            return null;
        } catch (Exception e) {
            return null;
        }
	
	}

	/**
	 * Example: 60 s gives a 60000 ms window with a probe every 500 ms. An interrupt restores the
	 * flag and polling continues until the window ends.
	 */
	private static StatusInfo waitForServerStatus(int timeoutSeconds) {

		long start = System.currentTimeMillis();
		int port = Services.runtimeConfig().server.port;
		
		while (System.currentTimeMillis() - start < timeoutSeconds * 1000L) {
			var status = probeStatus(port);
			if (status != null) {
				return status;
			}
            try {
                Thread.sleep(500L);
            } catch (InterruptedException ignored) {
                Thread.currentThread().interrupt();
            }
		}

		return null;
	
	}

	/**
	 * Sends a POST with no body; reading the response code is what sends the request. Any status
	 * is ignored, and connection failures throw IOException to stopServer.
	 */
	private static void callShutdown(int port) throws IOException {

        URL url = new URL("http://127.0.0.1:" + port + "/control/shutdown");
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setRequestMethod("POST");
        conn.setConnectTimeout(1000);
        conn.setReadTimeout(1000);

        // Send the request; the response is ignored
        conn.getResponseCode();
	
	}
	
}
