/*
 * Shows blocking Android alerts about an account's login state: one for a restriction and one for
 * an account marked as unregistered. Each method builds its message from LoginData and resources,
 * and shows a non-cancelable dialog on the UI thread. It then waits on a MutexLock until a button
 * stores the result and unlocks. Both must be called off the UI thread, and both turn any
 * exception into code 4001.
 */
package com.welrador.zinny.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.welrador.zinny.NZLog;
import com.welrador.zinny.NZResult;
import com.welrador.zinny.auth.LoginData;
import com.welrador.zinny.sdk.R;
import com.welrador.zinny.util.MutexLock;
import com.welrador.zinny.util.ResourceUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LoginStatusManager {
	private static final String TAG = "LoginStatusManager";
	
	public static NZResult<Void> showPushishment(final Activity activity, LoginData loginData) {
		NZLog.d(TAG, "showPushishment: " + loginData);
		
		try {
			if( loginData == null) {
				return NZResult.getResult(4000, "login data is null");
			}
			
			// A null restrMessage becomes empty text, but restrReason is passed on as it is.
			String restrReason = (String) loginData.get("restrReason");
			String restrMessage = (String) loginData.get("restrMessage");
			restrMessage = restrMessage != null ? restrMessage : "";
			// A missing restrEndTime or restrDay throws NullPointerException, which the catch
			// below turns into 4001.
			long restrEndTime = ((Number) loginData.get("restrEndTime")).longValue();
			
			int restrDay = ((Number) loginData.get("restrDay")).intValue();
			String message;
			// A restrDay of 0 or more gives a dated message with the end time formatted by the
			// resource pattern. A negative value, for example -1, picks the permanent-restriction
			// message, which leaves out the end time.
			if( restrDay >= 0) {
				String dateFormat = ResourceUtil.getString(activity, R.string.zinny_sdk_player_punishment_date_format);
				SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
				
				String restrEndTimeStr = sdf.format(new Date(restrEndTime));
				
				message = ResourceUtil.getString(activity, R.string.zinny_sdk_player_punishment, restrReason, restrEndTimeStr, restrMessage);
			} else {
				message = ResourceUtil.getString(activity, R.string.zinny_sdk_player_punishment_forever, restrReason, restrMessage);
			}
			
			final MutexLock<NZResult<Void>> dialogLock = MutexLock.createLock(); 
			
			final AlertDialog.Builder builder = DialogManager.createAlertDialogBuider(activity);
			builder.setMessage(message);
			
			String posButtonName = ResourceUtil.getString(activity, R.string.zinny_sdk_common_button_ok);
			builder.setPositiveButton(posButtonName, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					NZResult<Void> result = NZResult.getSuccessResult();
					dialogLock.setContent(result);
					dialogLock.unlock();
				}
			});
			
			// Not cancelable, so OK is the only way to release dialogLock, and it always yields
			// success.
			builder.setCancelable(false);
			
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					AlertDialog dialog = builder.create();
					dialog.getWindow().getAttributes().windowAnimations = android.R.style.Animation_Dialog;
					dialog.show();
				}
			});
			
			// The result is read after the OK callback has set content and unlocked.
			dialogLock.lock();
			NZResult<Void> result = dialogLock.getContent();
			return result;			
		} catch (Exception e) {
			NZLog.e(TAG, e.toString(), e);
			return NZResult.getResult(4001, e.toString());
		}
	}
	
	public static NZResult<Void> showUnregister(final Activity activity, LoginData loginData) {
		NZLog.d(TAG, "showUnregister: " + loginData);
		
		try {
			if( loginData == null) {
				return NZResult.getResult(4000, "login data is null");
			}
			
			String message = ResourceUtil.getString(activity, R.string.zinny_sdk_player_unregister);
			
			final MutexLock<NZResult<Void>> dialogLock = MutexLock.createLock(); 
			
			final AlertDialog.Builder builder = DialogManager.createAlertDialogBuider(activity);
			builder.setMessage(message);
			
			String posButtonName = ResourceUtil.getString(activity, R.string.zinny_sdk_player_unregister_restore);
			// Restore returns success.
			builder.setPositiveButton(posButtonName, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					NZResult<Void> result = NZResult.getSuccessResult();
					dialogLock.setContent(result);
					dialogLock.unlock();
				}
			});
			
			String negButtonName = ResourceUtil.getString(activity, R.string.zinny_sdk_player_unregister_no);
			// The other choice returns code 463, so callers can tell declining apart from
			// restoring.
			builder.setNegativeButton(negButtonName, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					NZResult<Void> result = NZResult.getResult(463);
					dialogLock.setContent(result);
					dialogLock.unlock();
				}
			});
			
			// Not cancelable, so one of the two buttons must be pressed before the waiting thread
			// goes on.
			builder.setCancelable(false);
			
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					AlertDialog dialog = builder.create();
					dialog.getWindow().getAttributes().windowAnimations = android.R.style.Animation_Dialog;
					dialog.show();
				}
			});
			
			dialogLock.lock();
			NZResult<Void> result = dialogLock.getContent();
			return result;			
		} catch (Exception e) {
			NZLog.e(TAG, e.toString(), e);
			return NZResult.getResult(4001, e.toString());
		}
	}
}
