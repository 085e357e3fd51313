/*
 * Runs the kakao2 login in a game that the infodesk marks as a Kakao game, where an agreement page
 * shown in a WebView dialog must be accepted before the login completes. agree() is set as the
 * host's dialogAnswer. It records each page URL and hands the page's AgreementOk link to the
 * WebView's client, as if the player tapped it; every other dialog gets the positive answer. The
 * tests then check the saved agreements, a repeat login, an automatic re-login with an update page
 * after a restart, and that backing out of the page ends the app.
 */
package com.welrador.zinny;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Process;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.welrador.zinny.host.Host;
import com.welrador.zinny.sdk.R;
import com.welrador.zinny.ui.KakaoAgreementManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import stubs.kakao.KakaoStub;

/** Sign-in in a Kakao game: the Kakao agreement page comes first. */
@RunWith(RobolectricTestRunner.class)
public class NZAuthKakaoTest extends AuthTestBase {

	@Override
	protected void infodesk(Map<String, Object> infodesk) {
		// This runs in startSdk before newProcess, so the SDK loads an infodesk that already has
		// the flag.
		infodesk.put("kakaoGame", true);
	}

	/** The Kakao agreement pages opened. */
	private final List<String> pages = new ArrayList<String>();

	/** The host plays the agreement page: the page's AgreementOk link, handed to the WebView's client. */
	private boolean agree(Host h, Dialog dialog) {
		// Any other dialog, such as a terms dialog, is answered with the positive button.
		if (!(dialog instanceof KakaoAgreementManager.KakaoAgreementDialog)) {
			return Host.POSITIVE.answer(h, dialog);
		}
		WebView page = dialog.findViewById(R.id.zinny_sdk_agreement_kakao_webview);
		// The last loaded URL shows which page opened, with type=new or type=update.
		pages.add(shadowOf(page).getLastLoadedUrl());
		// y/n in the link become true/false in the saved agreements, as the check on
		// saved.get("agreements") shows; the returned boolean is the dialog's answer.
		return shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "zinny://AgreementOk?E001=y&E002=y&N002=y&N003=n");
	}

	@Test
	public void kakaoLoginAfterTheAgreementPageThenSameIdpAgainThenAnotherIdp() {
		host.dialogAnswer = this::agree;
		assertSuccess(call(() -> NZAuth.login(activity, "kakao2")));
		// A first login opens exactly one page, of type=new.
		assertEquals("[https://cs.example.com/agreement/kakao?idpCode=kakao2&type=new]", pages.toString());
		assertEquals(NZAuthActivity.class, host.launched.get(0).getClass());
		// NZAuthActivity was launched for the IdP and is already finishing once login returns.
		assertTrue(host.launched.get(0).isFinishing());
		// A first-time Kakao user is signed up exactly once.
		assertEquals(1, KakaoStub.getSent("signup").size());
		assertTrue(NZAuth.isAuthorized());
		NZIdpAccount account = NZAuth.getIdpAccount();
		assertEquals("kakao2 1000", account.getIdpCode() + " " + account.getIdpId());
		Map<String, Object> session = whoami();
		String playerId = session.keySet().iterator().next();
		assertEquals(session.get(playerId), NZAuth.getZinnyAccessToken());
		// The page's agreements are saved for the player after the login.
		Map<String, Object> saved = platformSection("terms", "agreements", playerId);
		assertEquals("1", saved.get("version"));
		// The TreeMap sorts the keys, so the printed order is stable; N003=n was saved as false.
		assertEquals("{E001=true, E002=true, N002=true, N003=false}", new TreeMap<Object, Object>((Map<?, ?>) saved.get("agreements")).toString());

		// The same IdP again: success, with no new IdP or platform login.
		assertEquals(200L, request("Auth.login", "{\"idpCode\": \"KAKAO2\"}").get(0));
		// The upper-case "KAKAO2" counts as the same IdP, so nothing new is launched and the
		// platform still saw one auth/login.
		assertEquals(1, host.launched.size());
		assertEquals(1, platformCalls("auth/login"));

		// Another IdP: the Kakao account is logged out first.
		assertSuccess(call(() -> NZAuth.login(activity, "zd3")));
		assertEquals(1, KakaoStub.getSent("logout").size());
		// Switching IdP logs out both Kakao and the platform session, once each.
		assertEquals(1, platformCalls("auth/logout"));
		assertEquals("zd3", NZAuth.getIdpAccount().getIdpCode());
		// The zd3 login in a Kakao game also went through an agreement page, which makes two
		// pages.
		assertEquals(2, pages.size());
	}

	@Test
	public void aStartAfterTheLoginLogsInAgainByItselfAndOpensThePageForNewTerms() throws Exception {
		host.dialogAnswer = this::agree;
		assertSuccess(call(() -> NZAuth.login(activity, "kakao2")));
		String playerId = whoami().keySet().iterator().next();
		// Raising the infodesk's terms version to 2 before the restart is what makes a new
		// agreement due.
		platformSection("infodesk", "terms").put("version", "2");

		newProcess();
		// start returns true as its content when it has logged the player in again from the saved
		// session.
		assertEquals(true, call(() -> NZApplication.start(activity)).getContent());
		assertEquals("kakao2 1000", NZAuth.getIdpAccount().getIdpCode() + " " + NZAuth.getIdpAccount().getIdpId());
		assertEquals(NZAuth.getZinnyAccessToken(), whoami().get(playerId));
		// The second auth/login is the automatic re-login; the check after it shows that no IdP
		// screen was launched for it.
		assertEquals(2, platformCalls("auth/login"));
		assertEquals(1, host.launched.size());
		// pages.get(1) is the page for the new terms, opened as type=update.
		assertEquals("https://cs.example.com/agreement/kakao?idpCode=kakao2&type=update", pages.get(1));
		assertEquals("2", platformSection("terms", "agreements", playerId).get("version"));
	}

	@Test
	public void leavingTheAgreementPageEndsTheApp() {
		// The back key on the agreement dialog stands for leaving the page; other dialogs still
		// get the positive answer.
		host.dialogAnswer = (h, dialog) -> dialog instanceof KakaoAgreementManager.KakaoAgreementDialog
				? dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
				: Host.POSITIVE.answer(h, dialog);
		// Leaving returns 9900 before any activity is launched, then the activity finishes and the
		// process is killed.
		assertEquals(9900, call(() -> NZAuth.login(activity, "kakao2")).getCode());
		assertTrue(host.launched.isEmpty());
		assertTrue(activity.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
