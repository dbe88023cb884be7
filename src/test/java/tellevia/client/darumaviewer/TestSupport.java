/*
 * Helpers shared by the viewer's tests: access to the SWT display, recursive widget look-up,
 * button presses without real mouse input, and launching the stub feature server from stubs/ as a
 * separate java process. startServer copies the stub data into a fresh folder first, so a test can
 * rewrite data files without touching stubs/data. freePort supplies the port that startServer and
 * the tests' server objects then share.
 */
package tellevia.client.darumaviewer;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;

/**
 * What the tests share: the display, widget look-ups, and the stand-in feature server of stubs/.
 */
public class TestSupport {
	/**
	 * Resolved against the working directory, so the tests must run from a folder that has stubs/
	 * as a sibling.
	 */
	public static final Path STUBS = Paths.get("..", "stubs").toAbsolutePath().normalize();

	public static Display display() {
		return Display.getDefault();
	}

	/** The controls below the composite of the given class, in the order they were made. */
	public static <T extends Control> List<T> find(Composite composite, Class<T> type) {
		List<T> found = new ArrayList<T>();
		// Depth-first: a child is added before its own descendants, so results follow creation
		// order within each parent.
		for (Control child : composite.getChildren()) {
			if (type.isInstance(child)) {
				found.add(type.cast(child));
			}
			if (child instanceof Composite) {
				found.addAll(find((Composite) child, type));
			}
		}
		return found;
	}

	public static void press(Control button) {
		// Fires the Selection listeners directly with a blank Event, so no focus, visible shell or
		// mouse position is needed.
		button.notifyListeners(SWT.Selection, new Event());
	}

	public static void press(Composite composite, String label) {
		// The first button whose text equals the label exactly is pressed; with no match this
		// throws.
		for (Button button : find(composite, Button.class)) {
			if (button.getText().equals(label)) {
				press(button);
				return;
			}
		}
		throw new IllegalArgumentException("no button " + label);
	}

	public static int freePort() throws Exception {
		// Port 0 lets the system pick a free port; the socket closes on return, so the port is
		// only likely, not reserved, to be free when the server binds it.
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	/** Starts the stand-in server on a copy of its data; returns once it answers. */
	public static Process startServer(int port, Path dataCopy) throws Exception {
		// Files.copy fails with FileAlreadyExistsException on an existing file, so dataCopy must
		// be a fresh folder.
		Files.createDirectories(dataCopy);
		for (File file : STUBS.resolve("data").toFile().listFiles()) {
			Files.copy(file.toPath(), dataCopy.resolve(file.getName()));
		}
		// Runs the stub as a single source file; inheritIO puts the server's error output into the
		// test log.
		Process server = new ProcessBuilder("java", STUBS.resolve("FeatureServer.java").toString(),
				String.valueOf(port), dataCopy.toString()).inheritIO().start();
		// Up to 300 tries 100 ms apart, about 30 s; the first connection that is accepted proves
		// the server listens.
		for (int i = 0; i < 300; i++) {
			try (Socket socket = new Socket("localhost", port)) {
				return server;
			} catch (Exception e) {
				Thread.sleep(100);
			}
		}
		throw new IllegalStateException("the stand-in server did not start");
	}
}
