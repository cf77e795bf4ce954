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
 * the game library prints each call that reaches the game.
 */
@RunWith(RobolectricTestRunner.class)
public class GameLauncher {
	GameActivity act;
	int umengSeen;

	@Test
	public void run() throws Exception {
		ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
		act = controller.get();
		System.out.println("started " + act.getApplication().getClass().getName() + " and " + act.getClass().getName());
		settle();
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
