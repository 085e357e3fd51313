package com.welrador.zinny.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.unity3d.player.UnityPlayer;
import com.welrador.zinny.NZResult;
import com.welrador.zinny.NZResultCallback;
import com.welrador.zinny.broker.InterfaceBrokerManager;
import com.welrador.zinny.util.MutexLock;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import stubs.platform.PlatformServer;

/**
 * The host's part, as a game or Unity does it, under Robolectric: starts the stand-ins, creates a game
 * activity, runs the SDK's blocking calls off the main thread while it idles the main looper, launches
 * the activities the SDK starts and answers the dialogs it shows. The tests and the example use it; a test
 * may hold it as a JUnit rule (@Rule), which starts it before each test and stops it after.
 */
public class Host extends ExternalResource {

	/** Answers a dialog the SDK shows; returns false to leave it open for now. */
	public interface DialogAnswer {
		boolean answer(Host host, Dialog dialog);
	}

	/** Presses the positive button of an alert dialog, or the Close of a web dialog (it has no positive button). */
	public static final DialogAnswer POSITIVE = new DialogAnswer() {
		@Override
		public boolean answer(Host host, Dialog dialog) {
			return press(dialog, DialogInterface.BUTTON_POSITIVE) || page(null).answer(host, dialog);
		}
	};

	public PlatformServer platform;
	public Activity activity;
	public volatile DialogAnswer dialogAnswer = POSITIVE;
	/** The message of every alert dialog shown, in order. */
	public final List<String> dialogs = new CopyOnWriteArrayList<String>();
	/** What the SDK sent to Unity. */
	public final List<String> unityMessages = new CopyOnWriteArrayList<String>();
	/** The activities the SDK started. */
	public final List<Activity> launched = new CopyOnWriteArrayList<Activity>();
	/** Each web dialog page shown: its URL and its top bar colour, or "hidden". */
	public final List<String> pages = new CopyOnWriteArrayList<String>();
	public boolean print;

	private final Set<Dialog> answered = Collections.newSetFromMap(new IdentityHashMap<Dialog, Boolean>());

	/** The stand-ins' data: example/data. */
	public static File dataDir() {
		return new File(System.getProperty("zinny.data", "example/data"));
	}

	public Host start() throws Exception {
		System.setProperty("kakao.stub.data", new File(dataDir(), "kakao.json").getPath());
		platform = PlatformServer.start(new File(dataDir(), "platform"));
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		UnityPlayer.setListener(new UnityPlayer.Listener() {
			@Override
			public void onMessage(String gameObject, String method, String message) {
				unityMessages.add(gameObject + "." + method + " " + message);
			}
		});
		return this;
	}

	@Override
	protected void before() throws Exception {
		start();
	}

	@Override
	protected void after() {
		try {
			stop();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	public void stop() throws Exception {
		UnityPlayer.setListener(null);
		if (platform != null) {
			platform.stop(1000);
		}
	}

	/** The configuration the game hands the SDK, pointing at the stand-ins. */
	public Map<String, Object> configuration() {
		Map<String, Object> configuration = new LinkedHashMap<String, Object>();
		configuration.put("market", "google");
		configuration.put("appVersion", "1.0.0");
		configuration.put("platformServerUrl", platform.getUrl());
		return configuration;
	}

	/** Zinny://Application.setConfiguration with {@link #configuration()}, as the game sends it first. */
	public void configure() {
		request("[\"Zinny://Application.setConfiguration\", {\"configuration\": "
				+ com.welrador.zinny.util.json.JSONValue.toJSONString(configuration()) + "}]");
	}

	/** Zinny:// request through InterfaceBrokerManager.request, as Unity sends it. */
	public String request(final String json) {
		if (print) {
			System.out.println("> " + json);
		}
		String reply = call(new Callable<String>() {
			@Override
			public String call() {
				return InterfaceBrokerManager.request(activity, json);
			}
		});
		if (print) {
			System.out.println("< " + reply);
		}
		return reply;
	}

	/** Zinny://uri with its parameters (a JSON object) through {@link #request}: the reply [code, desc, content, message]. */
	@SuppressWarnings("unchecked")
	public List<Object> reply(String uri, String params) {
		return (List<Object>) com.welrador.zinny.util.json.JSONValue.parse(request("[\"" + uri + "\", " + params + "]"));
	}

	/** Starts a callback overload of the SDK and plays the host's part until the result it delivers. */
	public <T> NZResult<T> await(Consumer<NZResultCallback<T>> start) {
		final MutexLock<NZResult<T>> delivered = MutexLock.createLock();
		start.accept(delivered::unlock);
		return call(() -> {
			delivered.lock();
			return delivered.getContent();
		});
	}

	/** Plays the host's part until the condition holds (work the SDK does on its own threads). */
	public void waitFor(BooleanSupplier condition) {
		call(() -> {
			while (!condition.getAsBoolean()) {
				Thread.sleep(5);
			}
			return null;
		});
	}

	/** Runs a blocking SDK call off the main thread and plays the host's part until it returns. */
	public <T> T call(Callable<T> callable) {
		FutureTask<T> task = new FutureTask<T>(callable);
		new Thread(task, "sdk-call").start();
		long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(60);
		while (!task.isDone()) {
			if (System.nanoTime() > deadline) {
				task.cancel(true);
				throw new AssertionError("the call did not return; dialogs: " + dialogs);
			}
			pump();
			try {
				Thread.sleep(2);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		pump();
		try {
			return task.get();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** One round of the host's work on the main thread. */
	public void pump() {
		shadowOf(Looper.getMainLooper()).idle();
		Intent started;
		while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			launch(started);
		}
		for (Dialog dialog : new ArrayList<Dialog>(ShadowDialog.getShownDialogs())) {
			if (dialog.isShowing() && !answered.contains(dialog)) {
				if (dialog instanceof AlertDialog) {
					CharSequence message = shadowOf((AlertDialog) dialog).getMessage();
					dialogs.add(String.valueOf(message));
					if (print) {
						System.out.println("  dialog: " + shadowOf((AlertDialog) dialog).getTitle() + " " + message);
					}
				}
				if (dialogAnswer.answer(this, dialog)) {
					answered.add(dialog);
				}
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void launch(Intent intent) {
		if (intent.getComponent() == null) {
			return;
		}
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
			launched.add(controller.get());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Plays the page of a web dialog: notes (and prints) it, then opens the link, or presses Close when there is none. */
	public static DialogAnswer page(final String link) {
		return new DialogAnswer() {
			@Override
			public boolean answer(Host host, Dialog dialog) {
				View root = dialog.getWindow().getDecorView();
				WebView web = root.findViewWithTag("webview");
				if (web == null) {
					return false;
				}
				View topbar = root.findViewWithTag("topbar");
				String url = shadowOf(web).getLastLoadedUrl();
				host.pages.add(url + " "
						+ (topbar.getVisibility() == View.VISIBLE ? ((ColorDrawable) topbar.getBackground()).getColor() : "hidden"));
				if (host.print) {
					System.out.println("  page: " + url);
				}
				if (link == null) {
					root.findViewWithTag("close").performClick();
				} else {
					shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
				}
				return true;
			}
		};
	}

	/** Presses a button of an alert dialog. */
	public static boolean press(Dialog dialog, int which) {
		if (!(dialog instanceof AlertDialog)) {
			return false;
		}
		Button button = ((AlertDialog) dialog).getButton(which);
		if (button == null) {
			return false;
		}
		button.performClick();
		return true;
	}
}
