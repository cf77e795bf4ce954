package stubs.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Log;

import com.GameActivity;
import com.GameJavaHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import stubs.server.FileServer;

import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Stand-in for the native game (the start command; not part of the default test run). Under
 * Robolectric it starts GameApplication and the launcher activity, then plays the game's part from
 * the calls file named by -Dcalls: one GameJavaHelper static method with its arguments per line
 * (the last argument takes the rest of the line), or back, pause, resume, destroy. Between lines
 * it runs the main looper and the GL queue. It prints each return value and each analytics event;
 * the game library prints each call that reaches the game. The op server (stubs/data/op, port
 * -Dop.port, 8917) and the offer server (stubs/data/offer, port 8918, the torrario_offer_host
 * setting) run on 127.0.0.1 meanwhile.
 */
@RunWith(RobolectricTestRunner.class)
public class GameLauncher {
	GameActivity act;
	int umengSeen;

	@Test
	public void run() throws Exception {
		FileServer op = new FileServer(new File("stubs/data/op"), Integer.parseInt(System.getProperty("op.port", "8917")));
		FileServer offer = new FileServer(new File("stubs/data/offer"), 8918);
		ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
		act = controller.get();
		System.out.println("started " + act.getApplication().getClass().getName() + " and " + act.getClass().getName());
		for (int i = 0; i < 20; i++) { // the background downloads of the start (op creatives, task data)
			Thread.sleep(100);
			settle();
		}
		for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "stubs/launcher/calls.txt")))) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			System.out.println("> " + line);
			if (line.equals("back")) {
				act.onBackPressed();
			} else if (line.equals("pause")) {
				controller.pause();
			} else if (line.equals("resume")) {
				controller.resume();
			} else if (line.equals("destroy")) {
				controller.pause().stop().destroy();
			} else {
				call(line);
			}
			settle();
		}
		op.stop();
		offer.stop();
	}

	void call(String line) throws Exception {
		String name = line.split(" ", 2)[0];
		for (Method m : GameJavaHelper.class.getMethods()) {
			if (m.getName().equals(name) && Modifier.isStatic(m.getModifiers())) {
				Class<?>[] types = m.getParameterTypes();
				String[] words = line.split(" ", types.length + 1);
				Object[] args = new Object[types.length];
				for (int i = 0; i < types.length; i++) {
					String w = words[i + 1];
					args[i] = types[i] == int.class ? (Object) Integer.valueOf(w) : types[i] == float.class ? (Object) Float.valueOf(w) : w;
				}
				Object ret = m.invoke(null, args);
				if (m.getReturnType() != void.class) {
					System.out.println("= " + ret);
				}
				return;
			}
		}
		System.out.println("no such call: " + name);
	}

	/** Runs the main looper and the GL queue until both are empty, then prints new analytics events. */
	void settle() {
		do {
			shadowOf(Looper.getMainLooper()).idle();
		} while (act.runGLQueue() > 0);
		java.util.List<ShadowLog.LogItem> umeng = ShadowLog.getLogsForTag("Umeng");
		for (; umengSeen < umeng.size(); umengSeen++) {
			System.out.println("analytics: " + umeng.get(umengSeen).msg);
		}
	}
}
