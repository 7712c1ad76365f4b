// Stand-in for the game's native engine (library chainsawbunny), which is not part of this code:
// a Robolectric shadow of ChainsawBunnyJni that skips System.loadLibrary and answers its native
// methods only. Each frame returns the next words of frames, which a test fills or create() reads
// from the file named by the system property chainsawbunny.script (a frame a line, words
// separated by spaces); log keeps, and prints, what the engine receives.
package jp.co.pridera.ChainsawBunny;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = ChainsawBunnyJni.class, isInAndroidSdk = false)
public class ShadowChainsawBunnyJni {
	public static final Deque<int[]> frames = new ArrayDeque<int[]>();
	public static final List<String> log = new ArrayList<String>();

	private static void record(String line) {
		log.add(line);
		System.out.println("engine: " + line);
	}

	@Implementation
	protected static void __staticInitializer__() {
	}

	@Implementation
	protected static void create(String dataPath, boolean useExternalStorage, String meminfo) {
		record("create " + dataPath + " " + useExternalStorage + " meminfo of " + (meminfo == null ? "null" : meminfo.length() + " chars"));
		String script = System.getProperty("chainsawbunny.script");
		if (script == null || script.isEmpty()) {
			return;
		}
		try {
			for (String line : Files.readAllLines(Paths.get(script))) {
				if (!line.trim().isEmpty()) {
					frames.add(Arrays.stream(line.trim().split("\\s+")).mapToInt(Integer::parseInt).toArray());
				}
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	@Implementation
	protected static int[] onDrawFrame(GL10 gl, float timeDelta, int[] nativeCmd) {
		if (nativeCmd.length > 0) {
			record("frame step " + timeDelta + " got " + Arrays.toString(nativeCmd));
		}
		return frames.poll();
	}

	@Implementation
	protected static void dispose(GL10 gl) {
		record("dispose");
	}

	@Implementation
	protected static void onTouch(int action, int count, float[] coords, int[] ids) {
		record("touch " + action + " " + count + " " + Arrays.toString(Arrays.copyOf(coords, 3 * count)) + " ids " + Arrays.toString(Arrays.copyOf(ids, count)));
	}

	@Implementation
	protected static void onSurfaceChanged(GL10 gl, int width, int height) {
		record("surface changed " + width + "x" + height);
	}

	@Implementation
	protected static void onSurfaceCreated(GL10 gl, EGLConfig config) {
		record("surface created");
	}

	@Implementation
	protected static void onDoubleTap(float x, float y) {
		record("double tap " + x + " " + y);
	}

	@Implementation
	protected static void onLongPress(float x, float y) {
		record("long press " + x + " " + y);
	}

	@Implementation
	protected static void destroy() {
		record("destroy");
	}
}
