/*
 * Collects terms consent in a dialog built from the infodesk's terms items and holds the answers
 * as a JSON string until they are sent to the server through NZTerms. showAgreement runs on a
 * worker thread, posts showAgreementDialog to the UI thread and waits on a MutexLock until agree,
 * refuse, back or an error fills it. An accepted dialog stores its answers with setAgreements.
 * saveAgreementInfo parses them, sends the version plus per-item booleans, and clears the store
 * only on success. The string lives in a static field until initialize supplies a context, and in
 * SharedPreferences after that.
 */
package com.welrador.zinny.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.welrador.zinny.NZConfiguration;
import com.welrador.zinny.NZLog;
import com.welrador.zinny.NZResult;
import com.welrador.zinny.NZTerms;
import com.welrador.zinny.core.CoreManager;
import com.welrador.zinny.infodesk.InfodeskData;
import com.welrador.zinny.sdk.R;
import com.welrador.zinny.util.MutexLock;
import com.welrador.zinny.util.ResourceUtil;
import com.welrador.zinny.util.json.JSONObject;
import com.welrador.zinny.util.json.JSONValue;
import com.welrador.zinny.web.WebDialogManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 약관 동의를 받고, 로그인 후 서버에 저장할 때까지 동의 정보를 보관합니다.<br>
 * 보관 형식은 KakaoAgreementManager 의 약관 페이지가 주는 것과 같습니다: {"version": "1", "E001": "y", "N002": "n", ...}.
 * 로그인 전에 받은 동의가 앱을 다시 시작해도 남도록 SharedPreferences "zinny_agreement" 에 보관합니다.
 */
public class AgreementManager {
	private static final String TAG = "AgreementManager";

	private static final String PREF_NAME = "zinny_agreement";
	private static final String PREF_KEY_AGREEMENTS = "agreements";
	private static final String KEY_VERSION = "version";

	/** 약관 다이얼로그의 "전체 동의" CheckBox 의 tag. 항목 CheckBox 의 tag 는 항목 ID 입니다. */
	private static final String TAG_AGREE_ALL = "all";

	/**
	 * This is null until initialize runs, and while it is null nothing is read from or written to
	 * SharedPreferences.
	 */
	private static Context context;

	/** initialize 전에 setAgreements 가 불린 경우의 보관 */
	private static String agreements;

	public static void initialize(Activity activity, NZConfiguration configuration) {
		NZLog.d(TAG, "initialize");
		// Keeps the application context rather than the activity, so preferences stay reachable
		// after this activity ends.
		context = activity.getApplicationContext();
		// Once context is set, getAgreements reads only SharedPreferences, so a value held from
		// before initialize must be written there now or saveAgreementInfo would not see it.
		if (agreements != null) {
			// initialize 전에 받은 동의를 옮긴다.
			setAgreements(agreements);
		}
	}

	/**
	 * 서버에 저장할 약관 동의 정보를 보관합니다.
	 * @param json {"version": 약관 버전, 약관 항목 ID: "y"/"n" 또는 Boolean}
	 */
	public static synchronized void setAgreements(String json) {
		NZLog.d(TAG, "setAgreements: " + json);
		agreements = json;
		if (context != null) {
			// commit writes synchronously, so the value is on disk before this synchronized method
			// returns.
			getPreferences().edit().putString(PREF_KEY_AGREEMENTS, json).commit();
		}
	}

	/**
	 * 동의를 받는 약관의 버전(인포데스크의 약관 버전)입니다.
	 */
	public static String getTermsVersion() {
		// The same version is the fallback that saveAgreementInfo uses when the stored JSON has no
		// version.
		return NZTerms.getTermsVersion();
	}

	/**
	 * 보관한 약관 동의 정보를 서버에 저장하고 지웁니다. 로그인 후에 부릅니다.
	 * @return NZResult 결과값. 보관한 것이 없으면 성공
	 */
	public static synchronized NZResult<Void> saveAgreementInfo() {
		String json = getAgreements();
		NZLog.d(TAG, "saveAgreementInfo: " + json);

		try {
			// Null or empty means nothing was stored, so no server call is made.
			if (TextUtils.isEmpty(json)) {
				return NZResult.getSuccessResult();
			}

			// If the stored string is not a JSON object, this cast or the lookup below throws, and
			// the catch returns 4001.
			@SuppressWarnings("unchecked")
			Map<String, Object> agreementMap = (Map<String, Object>) JSONValue.parse(json);

			// A missing or null version falls back to the current terms version. The dialog stores
			// null when the infodesk terms had no version.
			String version = agreementMap.get(KEY_VERSION) != null ? String.valueOf(agreementMap.get(KEY_VERSION)) : NZTerms.getTermsVersion();
			Map<String, Boolean> items = new LinkedHashMap<String, Boolean>();
			// For example, {"version":"1","E001":"y","N002":"n"} becomes version "1" and items
			// {E001: true, N002: false}.
			for (Map.Entry<String, Object> entry : agreementMap.entrySet()) {
				if (KEY_VERSION.equals(entry.getKey())) {
					continue;
				}
				items.put(entry.getKey(), isAgreed(entry.getValue()));
			}

			NZResult<Void> saveResult = NZTerms.saveAgreement(version, items);
			if (!saveResult.isSuccess()) {
				NZLog.w(TAG, "saveAgreementInfo failed: " + saveResult);
				// The stored agreements are left untouched on failure, so a later call sends them
				// again.
				return NZResult.getResult(saveResult);
			}

			// Clears both memory and preferences, and only after the server accepted the save.
			clearPreference();
			return NZResult.getSuccessResult();
		} catch (Exception e) {
			NZLog.e(TAG, e.toString(), e);
			return NZResult.getResult(4001, e.toString());
		}
	}

	/**
	 * 보관한 약관 동의 정보를 지웁니다.
	 */
	public static synchronized void clearPreference() {
		NZLog.d(TAG, "clearPreference");
		agreements = null;
		if (context != null) {
			getPreferences().edit().remove(PREF_KEY_AGREEMENTS).commit();
		}
	}

	/**
	 * 인포데스크의 약관 항목으로 동의 다이얼로그를 보여주고 동의할 때까지 기다립니다. UI 스레드가 아닌 곳에서 부릅니다.<br>
	 * 항목마다 CheckBox 가 있고(필수 항목은 체크된 채로 시작), 필수 항목이 모두 체크된 채로 동의하면 동의 정보를 보관하고
	 * 성공합니다(저장은 {@link #saveAgreementInfo()}).
	 * 거부하면 9900, 뒤로 가기로 닫으면 9001 이며, 부른 쪽이 앱을 종료합니다. 약관 항목이 없으면 바로 성공합니다.
	 *
	 * @param activity Activity
	 * @return NZResult 결과값
	 */
	public NZResult<Void> showAgreement(final Activity activity) {
		NZLog.i(TAG, "showAgreement");

		try {
			if (activity == null) {
				return NZResult.getResult(4000, "activity is null");
			}

			InfodeskData infodesk = CoreManager.getInstance().getInfodesk();
			// No infodesk, no terms, or no usable items all end in immediate success with no
			// dialog.
			JSONObject terms = infodesk != null ? infodesk.getTerms() : null;
			final List<Map<String, Object>> items = getTermsItems(terms);
			if (items.isEmpty()) {
				NZLog.i(TAG, "showAgreement: no terms items");
				return NZResult.getSuccessResult();
			}
			// terms is non-null here, because an empty item list has already returned.
			final String version = terms.get(KEY_VERSION) != null ? String.valueOf(terms.get(KEY_VERSION)) : null;
			// A non-string url fails this cast, and the catch turns it into 4001.
			final String termsUrl = (String) terms.get("url");

			// Every way out of the dialog (agree, refuse, back, build error) sets content before
			// unlocking, so getContent below is non-null.
			final MutexLock<NZResult<Void>> agreementLock = MutexLock.createLock();
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						// A failure while building the dialog is turned into 4001 here, because
						// otherwise nothing would unlock the waiting thread.
						showAgreementDialog(activity, version, termsUrl, items, agreementLock);
					} catch (Exception e) {
						NZLog.e(TAG, e.toString(), e);
						agreementLock.setContent(NZResult.<Void>getResult(4001, e.toString()));
						agreementLock.unlock();
					}
				}
			});

			// This blocks until a dialog handler unlocks, so calling it on the UI thread would
			// block the very thread those handlers run on.
			agreementLock.lock();
			NZResult<Void> result = agreementLock.getContent();
			NZLog.i(TAG, "showAgreement result: " + result);
			return result;
		} catch (Exception e) {
			NZLog.e(TAG, e.toString(), e);
			return NZResult.getResult(4001, e.toString());
		}
	}

	//-------------------------------------------------------------------
	// Private Method
	//-------------------------------------------------------------------

	private void showAgreementDialog(final Activity activity, final String version, final String termsUrl,
			final List<Map<String, Object>> items, final MutexLock<NZResult<Void>> agreementLock) {

		// This is 16 dp in pixels: at density 2.0 it is 32 px, and the link row uses half of that
		// above and below.
		int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);

		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(padding, padding, padding, 0);

		TextView messageView = new TextView(activity);
		messageView.setText(ResourceUtil.getString(activity, R.string.zinny_sdk_terms_message));
		layout.addView(messageView);

		if (!TextUtils.isEmpty(termsUrl)) {
			TextView linkView = new TextView(activity);
			linkView.setText(ResourceUtil.getString(activity, R.string.zinny_sdk_terms_view));
			linkView.setPaintFlags(linkView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
			linkView.setPadding(0, padding / 2, 0, padding / 2);
			linkView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 약관 페이지는 동의 다이얼로그 위에 열린다.
					WebDialogManager.show(activity, termsUrl, null);
				}
			});
			layout.addView(linkView);
		}

		final CheckBox allCheckBox = new CheckBox(activity);
		allCheckBox.setText(ResourceUtil.getString(activity, R.string.zinny_sdk_terms_agree_all));
		// The string tag tells this box apart from the item boxes, whose tags are item IDs.
		allCheckBox.setTag(TAG_AGREE_ALL);
		layout.addView(allCheckBox);

		final List<CheckBox> itemCheckBoxes = new ArrayList<CheckBox>();
		for (Map<String, Object> item : items) {
			String id = String.valueOf(item.get("id"));
			// Only a Boolean true marks an item required; a string "true" or a missing flag leaves
			// it optional.
			boolean required = Boolean.TRUE.equals(item.get("required"));

			// Looks up a string resource named after the item ID, such as
			// "zinny_sdk_terms_item_E001", and falls back to the raw ID when none exists.
			String name = ResourceUtil.getString(activity, "zinny_sdk_terms_item_" + id);
			if (TextUtils.isEmpty(name)) {
				name = id;
			}
			int labelResId = required ? R.string.zinny_sdk_terms_required : R.string.zinny_sdk_terms_optional;

			// 필수 항목은 체크된 채로, 선택 항목은 체크되지 않은 채로 시작한다.
			CheckBox checkBox = new CheckBox(activity);
			checkBox.setText(ResourceUtil.getString(activity, labelResId, name));
			checkBox.setTag(id);
			checkBox.setChecked(required);
			// This list keeps the same order as items, and the agree handler relies on that order
			// to pair them by index.
			itemCheckBoxes.add(checkBox);
			layout.addView(checkBox);
		}

		// An OnClickListener fires only on user taps, so itemListener calling
		// allCheckBox.setChecked does not loop back into this handler.
		allCheckBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				for (CheckBox checkBox : itemCheckBoxes) {
					checkBox.setChecked(allCheckBox.isChecked());
				}
			}
		});
		CompoundButton.OnCheckedChangeListener itemListener = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// all stays true only if every item is checked; for example, one checked required
				// item and one unchecked optional item give false.
				boolean all = true;
				for (CheckBox checkBox : itemCheckBoxes) {
					all &= checkBox.isChecked();
				}
				allCheckBox.setChecked(all);
			}
		};
		for (CheckBox checkBox : itemCheckBoxes) {
			checkBox.setOnCheckedChangeListener(itemListener);
		}
		// Sets the starting state of the all box, which is checked only when every item is
		// required.
		itemListener.onCheckedChanged(null, false);

		ScrollView scrollView = new ScrollView(activity);
		scrollView.addView(layout);

		AlertDialog.Builder builder = DialogManager.createAlertDialogBuider(activity);
		builder.setTitle(ResourceUtil.getString(activity, R.string.zinny_sdk_terms_title));
		builder.setView(scrollView);
		// 동의 버튼은 필수 항목을 확인해야 하므로 show 후에 리스너를 바꾼다.
		builder.setPositiveButton(ResourceUtil.getString(activity, R.string.zinny_sdk_terms_button_agree), null);
		builder.setNegativeButton(ResourceUtil.getString(activity, R.string.zinny_sdk_terms_button_refuse), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				NZLog.i(TAG, "showAgreement: refused");
				// dismiss does not fire the cancel listener, so a refusal reports only 9900.
				dialog.dismiss();
				agreementLock.setContent(NZResult.<Void>getResult(9900, "terms refused"));
				agreementLock.unlock();
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				NZLog.i(TAG, "showAgreement: canceled");
				agreementLock.setContent(NZResult.<Void>getResult(9001, "cancel"));
				agreementLock.unlock();
			}
		});

		final AlertDialog dialog = builder.create();
		// With this off, touching outside does not cancel, so only back reaches the 9001 path.
		dialog.setCanceledOnTouchOutside(false);
		dialog.getWindow().getAttributes().windowAnimations = android.R.style.Animation_Dialog;
		dialog.show();

		// getButton works only after show. A listener set directly on the button leaves the dialog
		// open when it returns, unlike a builder listener, which dismisses.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				JSONObject agreementJson = new JSONObject();
				agreementJson.put(KEY_VERSION, version);
				for (int i = 0; i < items.size(); i++) {
					boolean required = Boolean.TRUE.equals(items.get(i).get("required"));
					boolean checked = itemCheckBoxes.get(i).isChecked();
					// The first unchecked required item shows a toast and returns, which leaves
					// the dialog open and stores nothing.
					if (required && !checked) {
						Toast.makeText(activity, ResourceUtil.getString(activity, R.string.zinny_sdk_terms_required_message), Toast.LENGTH_SHORT).show();
						return;
					}
					// Stores "y" or "n", the same form isAgreed reads back at save time.
					agreementJson.put(String.valueOf(items.get(i).get("id")), checked ? "y" : "n");
				}

				NZLog.i(TAG, "showAgreement: agreed: " + agreementJson);
				// This only keeps the answers locally; the server save happens later in
				// saveAgreementInfo.
				setAgreements(agreementJson.toJSONString());
				dialog.dismiss();
				agreementLock.setContent(NZResult.<Void>getSuccessResult());
				agreementLock.unlock();
			}
		});
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> getTermsItems(JSONObject terms) {
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		// Missing or non-list items give an empty list, and non-map entries are skipped, so the
		// dialog and the agree handler index the same filtered list.
		if (terms != null && terms.get("items") instanceof List) {
			for (Object item : (List<Object>) terms.get("items")) {
				if (item instanceof Map) {
					items.add((Map<String, Object>) item);
				}
			}
		}
		return items;
	}

	private static String getAgreements() {
		// After initialize only preferences are read; the static field is used only before that.
		if (context != null) {
			return getPreferences().getString(PREF_KEY_AGREEMENTS, null);
		}
		return agreements;
	}

	private static boolean isAgreed(Object value) {
		// Booleans pass through, and the strings "y" or "true" in any case count as agreed. Null,
		// "n" and anything else count as not agreed.
		if (value instanceof Boolean) {
			return (Boolean) value;
		}
		return value != null && ("y".equalsIgnoreCase(value.toString()) || "true".equalsIgnoreCase(value.toString()));
	}

	private static SharedPreferences getPreferences() {
		// Every caller checks that context is non-null first, and MODE_PRIVATE keeps the file to
		// this app.
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}
}
