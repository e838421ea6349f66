package com.aldatia.sdk.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.aldatia.auth.util.NPUtil;
import com.aldatia.authclient_three.NPPlayGameSDK;
import com.aldatia.gameserver.GameServer;
import com.aldatia.niceplaygb.AldaTiaGBillingV3;
import com.aldatia.niceplaygb.NPGBAIDLHelper;
import com.android.vending.billing.GooglePlayStoreStandIn;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Plays Unity's part under Robolectric: starts the game server stand-in and LaunchActivity, makes calls on
 * LaunchActivity or NPPlayGameSDK by name, lets the looper and the code's background work finish, launches the
 * project's activities that the code starts and hands their results back, clicks shown buttons by their text.
 */
public class UnityStage {

	public LaunchActivity launch;
	/** The Play Store stand-in that billing binds; it answers unpaid unless payNext() is called. */
	public GooglePlayStoreStandIn store;
	/** Every intent the code started, in order. */
	public final List<Intent> started = new ArrayList<Intent>();
	/**
	 * Activities still alive. Element 0 is always LaunchActivity, which follow() never tears down.
	 */
	private final List<ActivityController<? extends Activity>> live = new ArrayList<ActivityController<? extends Activity>>();
	/**
	 * Maps an activity started for a result to its starter and to the intent it was started with,
	 * so the result can be handed back when it finishes.
	 */
	private final Map<Activity, Activity> requester = new HashMap<Activity, Activity>();
	private final Map<Activity, Intent> requestIntent = new HashMap<Activity, Intent>();

	public UnityStage start() throws Exception {
		GameServer.start();
		Application app = RuntimeEnvironment.getApplication();
		store = new GooglePlayStoreStandIn(app);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(GooglePlayStoreStandIn.bindIntent(),
				GooglePlayStoreStandIn.COMPONENT, store);
		// Done before the new LaunchActivity is built, so the SDK does not take an old activity's
		// dialog for one still showing.
		dropStaleDialogs();
		ActivityController<LaunchActivity> controller = Robolectric.buildActivity(LaunchActivity.class).setup();
		live.add(controller);
		launch = controller.get();
		settle();
		return this;
	}

	/**
	 * The SDK is one object for the whole test run, as for one process; a dialog it still holds from an earlier
	 * test's activity is not on screen any more, yet counts as showing. A new start drops those, as a new process
	 * would.
	 */
	private static void dropStaleDialogs() throws Exception {
		List<View> shown = windows();
		for (java.lang.reflect.Field field : NPPlayGameSDK.class.getDeclaredFields()) {
			field.setAccessible(true);
			// Static fields are read with a null target and instance fields from the SDK's single
			// instance. set() ignores the target for static fields.
			Object held = java.lang.reflect.Modifier.isStatic(field.getModifiers()) ? null : field.get(NPPlayGameSDK.getInstance());
			android.app.Dialog dialog = held instanceof android.app.Dialog ? (android.app.Dialog) held
					: held instanceof android.app.DialogFragment ? ((android.app.DialogFragment) held).getDialog() : null;
			if (dialog != null && dialog.getWindow() != null && !shown.contains(dialog.getWindow().getDecorView())) {
				field.set(NPPlayGameSDK.getInstance(), null);
			}
		}
	}

	/** Runs the main looper and the code's background work until nothing is left to do for a while. */
	public void settle() throws Exception {
		// Returns after 700 ms with no looper work and no activity started or finished, or after
		// 30 s in all, without failing.
		long quietSince = System.currentTimeMillis(), deadline = quietSince + 30000;
		while (System.currentTimeMillis() < deadline && System.currentTimeMillis() - quietSince < 700) {
			// isIdle is read before idle(), since afterwards the looper is always idle.
			boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
			shadowOf(Looper.getMainLooper()).idle();
			busy |= follow();
			if (busy) {
				quietSince = System.currentTimeMillis();
			}
			// The sleep gives the code's background threads time to post their results.
			Thread.sleep(20);
		}
	}

	/** Moves the clock on, running what falls due, then settles. */
	public void wait(int seconds) throws Exception {
		// Advances the main looper's clock, so delayed posts that fall due run.
		shadowOf(Looper.getMainLooper()).idleFor(seconds, TimeUnit.SECONDS);
		settle();
	}

	/**
	 * Opens what each live activity started, finishes what has finished, and reports whether
	 * anything moved.
	 */
	private boolean follow() {
		boolean moved = false;
		List<Intent> forResult = new ArrayList<Intent>();
		// Iterates over a copy, because open() adds to live and the finishing branch removes from
		// it.
		for (ActivityController<? extends Activity> controller : new ArrayList<ActivityController<? extends Activity>>(live)) {
			Activity activity = controller.get();
			ShadowActivity shadow = shadowOf(activity);
			for (ShadowActivity.IntentForResult started; (started = shadow.getNextStartedActivityForResult()) != null;) {
				moved = true;
				forResult.add(started.intent);
				open(activity, started.intent);
			}
			if (activity.isFinishing() && controller != live.get(0)) {
				moved = true;
				live.remove(controller);
				Activity from = requester.remove(activity);
				if (from != null) {
					// The original intent object is handed back, so the starter can find the
					// request code it used. A finished activity with no starter delivers nothing.
					shadowOf(from).receiveResult(requestIntent.remove(activity), shadow.getResultCode(), shadow.getResultIntent());
				}
				// The finished activity is torn down only after its result is delivered.
				controller.pause().stop().destroy();
			}
		}
		// the application's list holds every start, those for a result too
		Application app = RuntimeEnvironment.getApplication();
		// Intents already opened for a result are matched by identity or filterEquals and removed,
		// so each is opened only once.
		for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null;) {
			moved = true;
			boolean opened = false;
			for (Intent done : forResult) {
				if (done == intent || done.filterEquals(intent)) {
					forResult.remove(done);
					opened = true;
					break;
				}
			}
			if (!opened) {
				open(null, intent);
			}
		}
		return moved;
	}

	@SuppressWarnings("unchecked")
	private void open(Activity from, Intent intent) {
		started.add(intent);
		if (GooglePlayStoreStandIn.PURCHASE_SCREEN_ACTION.equals(intent.getAction())) {
			Instrumentation.ActivityResult result = store.answer(intent);
			for (ActivityController<? extends Activity> controller : live) {
				if (controller.get() instanceof AldaTiaGBillingV3) {
					((AldaTiaGBillingV3) controller.get()).onActivityResult(NPGBAIDLHelper.googleIAPRequestCode,
							result.getResultCode(), result.getResultData());
				}
			}
			return;
		}
		String name = intent.getComponent() == null ? null : intent.getComponent().getClassName();
		System.out.println("started: " + (name != null ? name : intent.toUri(0)));
		// Only project activities are built. LaunchActivity is left alone because one already
		// runs, and intents for other apps or with no component are only recorded.
		if (name == null || !name.startsWith("com.aldatia") || name.equals(LaunchActivity.class.getName())) {
			return;
		}
		try {
			ActivityController<? extends Activity> controller = Robolectric
					.buildActivity((Class<? extends Activity>) Class.forName(name), intent).setup();
			live.add(controller);
			if (from != null) {
				requester.put(controller.get(), from);
				requestIntent.put(controller.get(), intent);
			}
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The views of every window shown now: activities, dialogs, pop-ups, overlays. */
	public static List<View> windows() {
		List<View> roots = new ArrayList<View>();
		WindowManagerGlobal global = WindowManagerGlobal.getInstance();
		for (String name : global.getViewRootNames()) {
			View root = global.getRootView(name);
			// Detached or hidden windows are left out.
			if (root != null && root.isShown()) {
				roots.add(root);
			}
		}
		return roots;
	}

	private static void collect(View view, List<View> into) {
		into.add(view);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), into);
			}
		}
	}

	/** The shown views whose text is the given one, the newest window's first. */
	public static List<View> find(String text) {
		List<View> found = new ArrayList<View>();
		List<View> roots = windows();
		for (int r = roots.size() - 1; r >= 0; r--) {
			List<View> views = new ArrayList<View>();
			collect(roots.get(r), views);
			for (View view : views) {
				// The text is trimmed before comparing, so a view reading " OK " matches "OK".
				if (view.isShown() && view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()).trim())) {
					found.add(view);
				}
			}
		}
		return found;
	}

	public void click(String text) throws Exception {
		List<View> found = find(text);
		if (found.isEmpty()) {
			throw new IllegalStateException("nothing shown reads \"" + text + "\"");
		}
		View view = found.get(0);
		// a button beside a label with the same text (a title) in the same window is the one to press
		for (View button : found) {
			if (button.hasOnClickListeners() && button.getRootView() == view.getRootView()) {
				view = button;
				break;
			}
		}
		// A label inside a clickable layout climbs to its nearest ancestor with a listener. If
		// none has one, the root is clicked and nothing happens.
		while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
			view = (View) view.getParent();
		}
		view.performClick();
		settle();
	}

	/** What is on screen: one line a window, its texts in order, clickable ones in brackets. */
	public String screen() {
		StringBuilder out = new StringBuilder();
		for (View root : windows()) {
			List<View> views = new ArrayList<View>();
			collect(root, views);
			out.append("window:");
			for (View view : views) {
				if (view.isShown() && view instanceof TextView && ((TextView) view).getText().length() > 0) {
					String text = String.valueOf(((TextView) view).getText()).replace('\n', ' ');
					out.append(view.isClickable() ? " [" + text + "]" : " \"" + text + "\"");
				}
			}
			out.append('\n');
		}
		return out.toString();
	}

	/**
	 * Runs one line of a calls file: "screen", "click TEXT", "wait SECONDS", "product SKU PRICE CURRENCY" (the Play
	 * Store stand-in sells it), "pay" (its next purchase goes through), or a method of LaunchActivity or
	 * NPPlayGameSDK (prefixed "NPPlayGameSDK.") with its arguments: words, "quoted text", [a,b] for a String[],
	 * {k=v,k2=v2} for a Map, $storeKey for the Play Store stand-in's public key. An Activity parameter takes
	 * LaunchActivity. Returns what the method returned.
	 */
	public Object run(String line) throws Exception {
		// The line must hold at least one word; remove(0) throws on an empty line.
		List<String> words = split(line.trim());
		String command = words.remove(0);
		if (command.equals("screen")) {
			System.out.print(screen());
			return null;
		}
		if (command.equals("click")) {
			// The text is everything after "click ", taken from the raw line, so its spaces
			// survive and quotes are not parsed.
			click(line.trim().substring(6).trim());
			return null;
		}
		if (command.equals("product")) {
			// Arguments are SKU, price and currency; the SKU also serves as the product's last
			// field.
			store.addProduct(words.get(0), "inapp", words.get(1), words.get(2), words.get(0));
			return null;
		}
		if (command.equals("pay")) {
			store.payNext();
			return null;
		}
		if (command.equals("wait")) {
			wait(Integer.parseInt(words.get(0)));
			return null;
		}
		Object target = launch;
		if (command.startsWith("NPPlayGameSDK.")) {
			target = NPPlayGameSDK.getInstance();
			command = command.substring("NPPlayGameSDK.".length());
		} else if (command.startsWith("LaunchActivity.")) {
			command = command.substring("LaunchActivity.".length());
		}
		// Methods are chosen by name and argument count alone. Among overloads with the same
		// count, whichever getMethods lists first is called.
		for (Method method : target.getClass().getMethods()) {
			if (method.getName().equals(command) && method.getParameterTypes().length == words.size()) {
				Object[] args = new Object[words.size()];
				for (int i = 0; i < args.length; i++) {
					args[i] = convert(words.get(i), method.getParameterTypes()[i]);
				}
				// A throw from the method arrives wrapped in InvocationTargetException, and then
				// settle() does not run.
				Object result = method.invoke(target, args);
				settle();
				return result;
			}
		}
		throw new IllegalArgumentException("no method " + command + " with " + words.size() + " arguments");
	}

	private Object convert(String word, Class<?> type) {
		// $storeKey is checked before the type, so it works for any parameter type.
		if (word.equals("$storeKey")) {
			return store.getPublicKey();
		} else if (type == int.class) {
			return Integer.parseInt(word);
		} else if (type == long.class) {
			return Long.parseLong(word);
		} else if (type == boolean.class) {
			return Boolean.parseBoolean(word);
		} else if (type == String[].class) {
			// The brackets are stripped: "[]" gives an empty array and "[a,b]" gives {"a", "b"}. A
			// space would have split the word, so lists are written without spaces or quoted.
			String inner = word.substring(1, word.length() - 1);
			return inner.isEmpty() ? new String[0] : inner.split(",");
		} else if (type == Map.class) {
			Map<String, String> map = new LinkedHashMap<String, String>();
			// "{k=v,k2=v2}" keeps its order. Each pair splits at its first '=', so a value may
			// contain '='. Pairs without '=' are dropped, and "{}" gives an empty map.
			for (String pair : word.substring(1, word.length() - 1).split(",")) {
				if (pair.contains("=")) {
					map.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
				}
			}
			return map;
		} else if (Activity.class.isAssignableFrom(type)) {
			return launch;
		}
		// Any other type, Object included, gets the word as a String.
		return word;
	}

	private static List<String> split(String line) {
		List<String> words = new ArrayList<String>();
		StringBuilder word = new StringBuilder();
		boolean quoted = false;
		for (char c : line.toCharArray()) {
			// Quotes toggle quoting and are not kept. A quoted "" adds no word, and there is no
			// escape for a quote.
			if (c == '"') {
				quoted = !quoted;
			} else if (c == ' ' && !quoted) {
				if (word.length() > 0) {
					words.add(word.toString());
					word.setLength(0);
				}
			} else {
				word.append(c);
			}
		}
		if (word.length() > 0) {
			words.add(word.toString());
		}
		return words;
	}

	/** A string resource of the app, looked up by name as the code does. */
	public static String text(String name) {
		return NPUtil.getStringFromXml(RuntimeEnvironment.getApplication(), name);
	}

	/** The JSON of the last message Unity got. */
	public static JSONObject lastMessage() throws Exception {
		synchronized (UnityPlayer.messages) {
			// Throws if Unity has had no message yet.
			return new JSONObject(UnityPlayer.messages.get(UnityPlayer.messages.size() - 1)[2]);
		}
	}

	/** Puts the Play Store on the device, so the code offers Google sign-in. */
	public static void installPlayStore() {
		PackageInfo store = new PackageInfo();
		store.packageName = "com.android.vending";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(store);
	}

	/** The player picks the offered account in the Google account picker that the code started last. */
	public void pickGoogleAccount() throws Exception {
		Intent picker = lastStarted("com.google.android.gms.auth.GOOGLE_SIGN_IN");
		// The picker intent itself comes back as the result data.
		shadowOf(launch).receiveResult(picker, Activity.RESULT_OK, picker);
		settle();
	}

	/** The player backs out of the Google account picker that the code started last. */
	public void declineGoogleSignIn() throws Exception {
		shadowOf(launch).receiveResult(lastStarted("com.google.android.gms.auth.GOOGLE_SIGN_IN"), Activity.RESULT_CANCELED, new Intent());
		settle();
	}

	/** The intent with this action that the code started last, or null. */
	public Intent lastStarted(String action) {
		Intent last = null;
		for (Intent intent : started) {
			if (action.equals(intent.getAction())) {
				last = intent;
			}
		}
		return last;
	}

	/** First start with the Play Store present: the Google account picker's result signs in. */
	public UnityStage startWithGoogle() throws Exception {
		installPlayStore();
		start();
		pickGoogleAccount();
		return this;
	}

	/** The messages Unity got since the given count, one per line. */
	public static List<String[]> messagesSince(int count) {
		synchronized (UnityPlayer.messages) {
			// A copy is taken under the lock, so later messages do not change the returned list.
			return new ArrayList<String[]>(UnityPlayer.messages.subList(count, UnityPlayer.messages.size()));
		}
	}
}
