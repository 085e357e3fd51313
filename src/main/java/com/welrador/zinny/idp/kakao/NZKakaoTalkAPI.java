package com.welrador.zinny.idp.kakao;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.kakao.auth.SingleNetworkTask;
import com.kakao.auth.network.request.ApiRequest;
import com.kakao.auth.network.response.ApiResponse;
import com.kakao.auth.network.response.JSONObjectResponse;
import com.kakao.network.multipart.FilePart;
import com.kakao.network.multipart.Part;
import com.kakao.network.response.ResponseBody;
import com.kakao.network.response.ResponseData;
import com.welrador.zinny.NZLog;
import com.welrador.zinny.NZResult;
import com.welrador.zinny.NZResultCallback;
import com.welrador.zinny.broker.InterfaceBrokerHandler;
import com.welrador.zinny.common.AsyncTaskManager;
import com.welrador.zinny.log.APILogManager;
import com.welrador.zinny.util.Stopwatch;
import com.welrador.zinny.util.json.JSONObject;
import com.welrador.zinny.util.json.JSONValue;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 카카오톡 친구 또는 그룹에 대한 피드 등록, 배지 등록 및 수정, kage 이미지 업로드, 플러스 친구 추가를 수행한다.
 * 
 * 각 API는 Zinny 인터페이스 브로커를 통해서도 호출할 수 있다.
 */
public class NZKakaoTalkAPI {
	/**
	 * Log tag used by every NZLog call in this class.
	 */
	private static final String TAG = "NZKakaoTalkAPI";

	/**
	 * 이미지 타입 (매거진 커스텀 프로필 타입1)
	 */
	public static final String IMAGE_TYPE_MAGAZINE1 = "MAGAZINE1";

	/**
	 * 이미지 타입 (매거진 커스텀 프로필 타입2)
	 */
	public static final String IMAGE_TYPE_MAGAZINE2 = "MAGAZINE2";

	/**
	 * 이미지 타입 (매거진 커스텀 프로필 타입3)
	 */
	public static final String IMAGE_TYPE_MAGAZINE3 = "MAGAZINE3";
	
	/**
	 * 이미지 타입 (매거진 커스텀 프로필 타입4)
	 */
	public static final String IMAGE_TYPE_MAGAZINE4 = "MAGAZINE4";

	/**
	 * 인터페이스 브로커를 등록한다.
	 * 
	 * @param context
	 */
	static void initialize(Context context) {
		initInterfaceBroker();
	}

	/**
	 * 카카오톡 친구 또는 그룹에 피드 등록 (비동기)
	 * 
	 * <p>
	 * 인터페이스 브로커 호출 예)<br>
	 * Zinny://KakaoTalkAPI.postFeed?feedId=feedId&title=title&description=desc&
	 * imageUrl=url&execParams=parma&webUrl=webUrl&extras=extras<br>
	 * </p>
	 * 
	 * 
	 * @param feedId
	 *            피드 ID
	 * @param title
	 *            카카오톡 메시지 타이틀
	 * @param description
	 *            카카오톡 메시지 설명
	 * @param imageUrl
	 *            이미지 URL
	 * @param execParams
	 *            푸시 메시지 클릭 시 Game App에 전달 파라미터 값
	 * @param webUrl
	 *            푸시 메시지 클릭 시 브라우저 오픈을 위한 URL
	 * @param extras
	 *            확장 필드
	 * @param callback
	 *            등록 결과(피드 ID)를 받을 콜백
	 */
	public static void postFeed(final String feedId, final String title,
			final String description, final String imageUrl,
			final Map<String, String> execParams, final String webUrl,
			final Map<String, String> extras,
			final NZResultCallback<String> callback) {
		// The request runs off the caller's thread in doInBackground. The result reaches the
		// callback in onPostExecute, which AsyncTask runs on the main thread.
		AsyncTask<Object, Integer, NZResult<String>> task = new AsyncTask<Object, Integer, NZResult<String>>() {

			@Override
			protected void onPreExecute() {
			}

			@Override
			protected NZResult<String> doInBackground(Object... params) {
				// Resolves to the seven-argument blocking overload because no callback is passed.
				// That overload never throws an Exception out, so onPostExecute always receives an
				// assigned result.
				return postFeed(feedId, title, description, imageUrl,
						execParams, webUrl, extras);
			}

			@Override
			protected void onPostExecute(NZResult<String> result) {
				// A null callback is allowed: the feed is still posted and logged, and only the
				// result is dropped.
				if (callback != null) {
					callback.onResult(result);
				}
			}
		};
		// This method returns at once; the outcome is delivered only through the callback.
		AsyncTaskManager.execute(task);
	}

	/**
	 * 카카오톡 친구 또는 그룹에 피드 등록
	 * 
	 * @param feedId
	 *            피드 ID
	 * @param title
	 *            카카오톡 메시지 타이틀
	 * @param description
	 *            카카오톡 메시지 설명
	 * @param imageUrl
	 *            이미지 URL
	 * @param execParams
	 *            푸시 메시지 클릭 시 Game App에 전달 파라미터 값
	 * @param webUrl
	 *            푸시 메시지 클릭 시 브라우저 오픈을 위한 URL
	 * @param extras
	 *            확장 필드
	 * @return 피드 ID
	 */
	public static NZResult<String> postFeed(final String feedId,
			final String title, final String description,
			final String imageUrl, final Map<String, String> execParams,
			final String webUrl, final Map<String, String> extras) {
		// Every argument is logged as given, with the maps printed through their toString.
		NZLog.i(TAG, "postFeed: " + feedId + " : " + title + " : "
				+ description + " : " + imageUrl + " : " + execParams + " : "
				+ webUrl + " : " + extras);
		// reqResult holds the typed reply of requestFeed, and result holds the value this method
		// returns and logs.
		NZResult<String> reqResult = null;
		NZResult<String> result = null;
		// The stopwatch name becomes the API name that APILogManager records in the finally block.
		Stopwatch stopwatch = Stopwatch.start("NZKakaoTalkAPI.postFeed");

		try {
			KakaoTalkFeedRequest request = new KakaoTalkFeedRequest(feedId,
					title, description, imageUrl, execParams, webUrl, extras);
			// requestFeed succeeds only when the HTTP status is 200 and the body's status_code is
			// 0 or 1. Its content is then the feed_id from the body.
			reqResult = requestFeed(request);

			if (!reqResult.isSuccess()) {
				// On failure, the code and message come from reqResult rather than a new value
				// built here.
				result = NZResult.getResult(reqResult);
			} else {
				String returnedFeedId = reqResult.getContent();
				// The returned content is the feed_id the server sent back. It is an empty string
				// if the body lacked that field (see getFeedId).
				result = NZResult.getSuccessResult(returnedFeedId);
			}
		} catch (Exception e) {
			NZLog.e(TAG, e.toString(), e);
			// Any exception, whether from building the request, the network call or parsing the
			// body, becomes code 4001 with the exception text as its message.
			result = NZResult.getResult(4001, e.toString());
		} finally {
			// Runs on every exit path, so the call is timed and logged whether it succeeded,
			// failed or threw.
			stopwatch.stop();
			APILogManager.writeClientApiCall(stopwatch.getName(), result,
					stopwatch.getDurationMs());
		}
		return result;
	}

	/**
	 * 카카오톡 친구 또는 그룹에 배지 등록 (비동기)
	 * 
	 * @param badgeId
	 *            배지 ID
	 * @param title
	 *            카카오톡 메시지 타이틀
	 * @param subTitle
	 *            카카오톡 메시지 부가설명
	 * @param badgeImages
	 *            배지 이미지 Map{"크기" : "이미지 URL"}
	 * @param execParams
	 *            푸시 메시지 클릭 시 Game App에 전달 파라미터 값
	 * @param webUrl
	 *            푸시 메시지 클릭 시 브라우저 오픈을 위한 URL
	 * @param extras
	 *            확장 필드
	 * @param callback
	 *            등록 결과를 받을 콜백
	 */
	public static void postBadge(final String badgeId, final String title,
			final String subTitle, final Map<String, String> badgeImages,
			final Map<String, String> execParams, final String webUrl,
			final Map<String, String> extras,
			final NZResultCallback<Void> callback) {
		// Same asynchronous wrapper as postFeed; on success the callback's result carries no
		// content.
		AsyncTask<Object, Integer, NZResult<Void>> task = new AsyncTask<Object, Integer, NZResult<Void>>() {

			@Override
			protected void onPreExecute() {
			}

			@Override
			protected NZResult<Void> doInBackground(Object... params) {
				return postBadge(badgeId, title, subTitle, badgeImages,
						execParams, webUrl, extras);
			}

			@Override
			protected void onPostExecute(NZResult<Void> result) {
				if (callback != null) {
					callback.onResult(result);
				}
			}
		};
		AsyncTaskManager.execute(task);
	}

	/**
	 * 카카오톡 친구 또는 그룹에 배지 등록
	 * 
	 * @param badgeId
	 *            배지 ID
	 * @param title
	 *            카카오톡 메시지 타이틀
	 * @param subTitle
	 *            카카오톡 메시지 부가설명
	 * @param badgeImages
	 *            배지 이미지 Map{"크기" : "이미지 URL"}
	 * @param execParams
	 *            푸시 메시지 클릭 시 Game App에 전달 파라미터 값
	 * @param webUrl
	 *            푸시 메시지 클릭 시 브라우저 오픈을 위한 URL
	 * @param extras
	 *            확장 필드
	 * @return 등록 결과
	 */
	public static NZResult<Void> postBadge(final String badgeId,
			final String title, final String subTitle,
			final Map<String, String> badgeImages,
			final Map<String, String> execParams, final String webUrl,
			final Map<String, String> extras) {
		// badgeId is not part of this log line, only the remaining fields.
		NZLog.i(TAG, "postBadge: " + title + " : " + subTitle + " : "
				+ badgeImages + " : " + execParams + " : " + webUrl + " : "
				+ extras);
		NZResult<Void> reqResult = null;
		NZResult<Void> result = null;
		Stopwatch stopwatch = Stopwatch.start("NZKakaoTalkAPI.postBadge");

		try {
			// The constructor builds the whole parameter map, including the JSON text of the maps.
			// A failure there therefore lands in the catch below with code 4001.
			KakaoTalkBadgeRequest request = new KakaoTalkBadgeRequest(badgeId,
					title, subTitle, badgeImages, execParams, webUrl, extras);
			reqResult = requestBadge(request);

			if (!reqResult.isSuccess()) {
				result = NZResult.getResult(reqResult);
			} else {
				// A badge reply carries no content, so only the result code tells success from
				// failure.
				result = NZResult.getSuccessResult();
			}
		} catch (Exception e) {
			NZLog.e(TAG, e.toString(), e);
			result = NZResult.getResult(4001, e.toString());
		} finally {
			stopwatch.stop();
			APILogManager.writeClientApiCall(stopwatch.getName(), result,
					stopwatch.getDurationMs());
		}
		return result;
	}

	/**
	 * 카카오톡 친구 또는 그룹에 배지 수정 (비동기)
	 * 
	 * @param badgeId
	 *            배지 ID
	 * @param title
	 *            카카오톡 메시지 타이틀
	 * @param subTitle
	 *            카카오톡 메시지 부가설명
	 * @param badgeImages
	 *            배지 이미지 Map{"크기" : "이미지 URL"}
	 * @param execParams
	 *            푸시 메시지 클릭 시 Game App에 전달 파라미터 값
	 * @param webUrl
	 *            푸시 메시지 클릭 시 브라우저 오픈을 위한 URL
	 * @param extras
	 *            확장 필드
	 * @param callback
	 *            수정 결과를 받을 콜백
	 */
	public static void updateBadge(final String badgeId, final String title,
			final String subTitle, final Map<String, String> badgeImages,
			final Map<String, String> execParams, final String webUrl,
			final Map<String, String> extras,
			final NZResultCallback<Void> callback) {
		// Same asynchronous wrapper as postBadge, but it runs updateBadge.
		AsyncTask<Object, Integer, NZResult<Void>> task = new AsyncTask<Object, Integer, NZResult<Void>>() {

			@Override
			protected void onPreExecute() {
			}

			@Override
			protected NZResult<Void> doInBackground(Object... params) {
				return updateBadge(badgeId, title, subTitle, badgeImages,
						execParams, webUrl, extras);
			}

			@Override
			protected void onPostExecute(NZResult<Void> result) {
				if (callback != null) {
					callback.onResult(result);
				}
			}
		};
		AsyncTaskManager.execute(task);
	}

	/**
	 * 카카오톡 친구 또는 그룹에 배지 수정
	 * 
	 * @param badgeId
	 *            배지 ID
	 * @param title
	 *            카카오톡 메시지 타이틀
	 * @param subTitle
	 *            카카오톡 메시지 부가설명
	 * @param badgeImages
	 *            배지 이미지 Map{"크기" : "이미지 URL"}
	 * @param execParams
	 *            푸시 메시지 클릭 시 Game App에 전달 파라미터 값
	 * @param webUrl
	 *            푸시 메시지 클릭 시 브라우저 오픈을 위한 URL
	 * @param extras
	 *            확장 필드
	 * @return 수정 결과
	 */
	public static NZResult<Void> updateBadge(final String badgeId,
			final String title, final String subTitle,
			final Map<String, String> badgeImages,
			final Map<String, String> execParams, final String webUrl,
			final Map<String, String> extras) {
		NZLog.i(TAG, "updateBadge " + title + " : " + subTitle + " : "
				+ badgeImages + " : " + execParams + " : " + webUrl + " : "
				+ extras);
		NZResult<Void> reqResult = null;
		NZResult<Void> result = null;
		Stopwatch stopwatch = Stopwatch.start("NZKakaoTalkAPI.updateBadge");

		try {
			// Only the endpoint differs from postBadge. The update subclass reuses the parent's
			// parameters and overrides getUrl, which is why requestBadge serves both.
			KakaoTalkBadgeRequest request = new KakaoTalkBadgeUpdateRequest(
					badgeId, title, subTitle, badgeImages, execParams, webUrl,
					extras);
			reqResult = requestBadge(request);

			if (!reqResult.isSuccess()) {
				result = NZResult.getResult(reqResult);
			} else {
				result = NZResult.getSuccessResult();
			}
		} catch (Exception e) {
			NZLog.e(TAG, e.toString(), e);
			result = NZResult.getResult(4001, e.toString());
		} finally {
			stopwatch.stop();
			APILogManager.writeClientApiCall(stopwatch.getName(), result,
					stopwatch.getDurationMs());
		}
		return result;
	}

	/**
	 * Multipart upload request that sends the image file as one part named file. The image type
	 * travels in the query string, and the form parameter map stays empty.
	 */
	private static class KageImageUploadRequest extends ApiRequest {
		private final Map<String, String> params = new HashMap<String, String>();
		private final List<Part> partList = new ArrayList<Part>();
		private final String imageType;

		public KageImageUploadRequest(String imageType, File file) {
			this.partList.add(new FilePart("file", file));
			this.imageType = imageType;
		}

		@Override
		public Map<String, String> getHeaders() {
			// Starts from the SDK's default headers and adds the Content-Type entry on each call.
			Map<String, String> header = super.getHeaders();
			header.put("Content-Type", "form-data");
			return header;
		}

		@Override
		public String getMethod() {
			return "POST";
		}

		@Override
		public String getUrl() {
			// The URL is rebuilt on every call from the fixed base, the upload path and the
			// imageType given to the constructor.
			StringBuilder sb = new StringBuilder("https://game-api.kakao.com/");
			sb.append("playgame/v2/kage/upload");
			sb.append("?image_type=" + imageType);
			return sb.toString();
		}

		@Override
		public Map<String, String> getParams() {
			// Always empty, because nothing in this class adds to it.
			return this.params;
		}

		@Override
		public List<Part> getMultiPartList() {
			return this.partList;
		}
	}

	/**
	 * 이미지 업로드 (비동기)
	 * 
	 * @param imageType
	 *            이미지 타입
	 * @param imageFile
	 *            이미지 파일
	 * @param callback
	 *            업로드된 이미지 URL을 받을 콜백
	 */
	public static void uploadKageImage(final String imageType,
			final File imageFile, final NZResultCallback<String> callback) {
		// Asynchronous wrapper for uploadKageImage; the callback receives the uploaded image URL
		// as content on success.
		AsyncTask<Object, Integer, NZResult<String>> task = new AsyncTask<Object, Integer, NZResult<String>>() {

			@Override
			protected void onPreExecute() {
			}

			@Override
			protected NZResult<String> doInBackground(Object... params) {
				return uploadKageImage(imageType, imageFile);
			}

			@Override
			protected void onPostExecute(NZResult<String> result) {
				if (callback != null) {
					callback.onResult(result);
				}
			}
		};
		AsyncTaskManager.execute(task);
	}

	/**
	 * 이미지 업로드
	 * 
	 * <p>
	 * ImageType은 아래 상수를 참고하여 입력<br>
	 * IMAGE_TYPE_MAGAZINE1 IMAGE_TYPE_MAGAZINE2 IMAGE_TYPE_MAGAZINE3
	 * IMAGE_TYPE_MAGAZINE4
	 * 
	 * @param imageType
	 *            이미지 타입
	 * @param file
	 *            이미지 파일
	 * 
	 * @return 업로드된 이미지 URL
	 */
	public static NZResult<String> uploadKageImage(final String imageType,
			final File file) {
		// A null file is logged as the text null.
		NZLog.i(TAG, "uploadKageImage " + imageType + " : " + file);
		NZResult<String> result = null;
		Stopwatch stopwatch = Stopwatch.start("NZKakaoTalkAPI.uploadKageImage");

		try {
			// Null and zero-length types are both rejected with code 4000 before any network call.
			// Because this return is inside try, finally still logs the rejection.
			if (TextUtils.isEmpty(imageType)) {
				result = NZResult.getResult(4000, "imageType is null");
				return result;
			}

			// A missing file is rejected here with code 4000, before FilePart is created. A path
			// such as one pointing to a deleted cache file returns this result.
			if ((file == null) || (!file.exists())) {
				result = NZResult.getResult(4000, "imageFile is not exist: " + file);
				return result;
			}

			ApiRequest request = new KageImageUploadRequest(imageType, file);
			SingleNetworkTask task = new SingleNetworkTask();
			ResponseData responseData = task.requestApi(request);
			NZLog.i(TAG, "KageImageUploadRequest: " + responseData.getStringData());

			// Any status other than 200 becomes the result code itself. For example, a 401 reply
			// yields code 401 with the body text appended to the message.
			if (responseData.getHttpStatusCode() != HttpURLConnection.HTTP_OK) {
				result = NZResult.getResult(responseData.getHttpStatusCode(),
						"kakao http response error: "
								+ responseData.getStringData());
				return result;
			}

			// The body must parse to a JSON object. Otherwise the cast or the containsKey call
			// throws, and the catch returns 4001.
			JSONObject object = (JSONObject) JSONValue.parse(responseData
					.getStringData());
			if (object.containsKey("images")) {
				Map<String, Object> images = (Map<String, Object>) object
						.get("images");
				NZLog.i(TAG, "images: " + images);

				// Only the first value in the images map's iteration order is used, and its key is
				// ignored. For an images object with a single entry whose value is U, the content
				// is U.
				List<Object> valueList = new ArrayList<Object>(images.values());

				if (valueList.isEmpty()) {
					// An images object with no entries is a failure with code 2003 and the raw
					// body as its message.
					result = NZResult.getResult(2003,
							responseData.getStringData());
					return result;
				}

				// A value that is not a string makes this cast throw, which ends in code 4001.
				String imageUrl = (String) valueList.get(0);
				result = NZResult.getSuccessResult(imageUrl);
				return result;
			}

			// A 200 reply without an images key is also reported as 2003.
			result = NZResult.getResult(2003, responseData.getStringData());
			return result;
		} catch (Exception e) {
			NZLog.e(TAG, e.toString(), e);
			result = NZResult.getResult(4001, e.toString());
		} finally {
			stopwatch.stop();
			APILogManager.writeClientApiCall(stopwatch.getName(), result,
					stopwatch.getDurationMs());
		}
		return result;
	}

	/**
	 * 카카오톡 메시지 발송 대상(플러스 친구) 추가
	 * 
	 * @param plusFriendIds
	 *            등록할 플러스 친구 ID 목록
	 * @return 플러스 친구 추가 결과
	 */
	public static NZResult<Void> requestAddPlusFriends(List<String> plusFriendIds) {
		// Only a blocking form exists, and no broker handler calls it. Unlike feeds and badges, no
		// status_code in the body is checked: HTTP 200 alone counts as success.
		NZResult<Void> result = null;
		Stopwatch stopwatch = Stopwatch.start("NZKakaoTalkAPI.requestAddPlusFriends");

		try {
			// The whole ID list is JSON-encoded into one form parameter.
			AddPlusFriendsRequest request = new AddPlusFriendsRequest(plusFriendIds);
			SingleNetworkTask task = new SingleNetworkTask();
			ResponseData responseData = task.requestApi(request);
			NZLog.i(TAG, "AddPlusFriendsRequest: " + responseData.getStringData());

			if (responseData.getHttpStatusCode() != HttpURLConnection.HTTP_OK) {
				result = NZResult.getResult(responseData.getHttpStatusCode(),
						"kakao http response error: "
								+ responseData.getStringData());
				return result;
			}

			result = NZResult.getSuccessResult();
			return result;
		} catch (Exception e) {
			NZLog.e(TAG, e.toString(), e);
			result = NZResult.getResult(4001, e.toString());
		} finally {
			stopwatch.stop();
			APILogManager.writeClientApiCall(stopwatch.getName(), result,
					stopwatch.getDurationMs());
		}
		return result;
	}

	/**
	 * Shared by postFeed. Exceptions from the network task or response parsing are not caught
	 * here; they propagate to postFeed, which turns them into 4001.
	 */
	private static NZResult<String> requestFeed(KakaoTalkFeedRequest request)
			throws Exception {
		NZLog.i(TAG, "requestFeed: " + request);

		SingleNetworkTask task = new SingleNetworkTask();
		ResponseData responseData = task.requestApi(request);
		NZLog.i(TAG, "result: " + responseData.getStringData());

		if (responseData.getHttpStatusCode() != HttpURLConnection.HTTP_OK) {
			// The HTTP status code becomes the result code, for example 500 for a server error
			// reply.
			return NZResult.getResult(responseData.getHttpStatusCode(),
					"kakao http response error: " + responseData.getStringData());
		} else {
			// Per its signature, the response constructor can throw ResponseBodyException or
			// ApiResponseStatusError while reading the body. Both propagate to the caller.
			KakaoTalkFeedResponse response = new KakaoTalkFeedResponse(
					responseData);
			// Body status_code 0 or 1 counts as success. A missing status_code reads as 2003,
			// which fails, and the raw body is returned as the message.
			if ((response.getRequestStatusCode() == 0)
					|| (response.getRequestStatusCode() == 1)) {
				return NZResult.getSuccessResult(response.getFeedId());
			} else {
				return NZResult.getResult(response.getRequestStatusCode(),
						responseData.getStringData());
			}
		}
	}

	/**
	 * Form POST for feed posting. The parameters are computed once in the constructor, and
	 * getParams returns that same map each time.
	 */
	private static class KakaoTalkFeedRequest extends ApiRequest {

		private final Map<String, String> params = new HashMap<String, String>();

		public KakaoTalkFeedRequest(String feedId, String title,
				String description, String imageUrl,
				Map<String, String> execParams, String webUrl,
				Map<String, String> extras) throws Exception {
			// These four fields are put even when their values are null. The optional fields below
			// are added only when non-null.
			params.put("feed_id", feedId);
			params.put("title", title);
			params.put("description", description);
			params.put("image", imageUrl);

			if (execParams != null) {
				// Each map is sent as JSON text in a single form field, so the map stage=3 is sent
				// as the string {"stage":"3"}.
				params.put("exec_params", JSONValue.toJSONString(execParams));
			}

			if (webUrl != null) {
				params.put("web_url", webUrl);
			}

			if (extras != null) {
				params.put("extras", JSONValue.toJSONString(extras));
			}
		}

		@Override
		public String getMethod() {
			return "POST";
		}

		@Override
		public String getUrl() {
			// The URL is built by the SDK helper createBaseURL from the host and path given here.
			return createBaseURL("kapi.kakao.com",
					"v1/api/talk/profile/post/feed");
		}

		@Override
		public Map<String, String> getParams() {
			return params;
		}

		@Override
		public String toString() {
			// requestFeed logs this text, which includes every parameter value.
			return "KakaoTalkFeedRequest [getMethod()=" + getMethod()
					+ ", getUrl()=" + getUrl() + ", getParams()=" + getParams()
					+ "]";
		}
	}

	/**
	 * Form POST with one plus_friend_ids parameter holding the JSON array of IDs, for example
	 * ["a","b"] for a two-item list.
	 */
	private static class AddPlusFriendsRequest extends ApiRequest {

		private final Map<String, String> params = new HashMap<String, String>();

		public AddPlusFriendsRequest(List<String> plusFriendIds) {
			params.put("plus_friend_ids",
					JSONValue.toJSONString(plusFriendIds));
		}

		@Override
		public String getMethod() {
			return "POST";
		}

		@Override
		public String getUrl() {
			return createBaseURL("kapi.kakao.com",
					"v1/api/talk/friends/add");
		}

		@Override
		public Map<String, String> getParams() {
			return params;
		}

		@Override
		public String toString() {
			return "KakaoTalkFeedRequest [getMethod()=" + getMethod()
					+ ", getUrl()=" + getUrl() + ", getParams()=" + getParams()
					+ "]";
		}
	}

	/**
	 * Handles both badge creation and badge update, since the request's getUrl picks the endpoint.
	 * The success rule matches requestFeed, but no content is returned.
	 */
	private static NZResult<Void> requestBadge(KakaoTalkBadgeRequest request)
			throws Exception {
		NZLog.i(TAG, "requestBadge: " + request);

		SingleNetworkTask task = new SingleNetworkTask();
		ResponseData responseData = task.requestApi(request);
		NZLog.i(TAG, "result: " + responseData.getStringData());

		if (responseData.getHttpStatusCode() != HttpURLConnection.HTTP_OK) {
			return NZResult.getResult(responseData.getHttpStatusCode(),
					"kakao http response error: " + responseData.getStringData());
		} else {
			KakaoTalkBadgeResponse response = new KakaoTalkBadgeResponse(
					responseData);
			if ((response.getRequestStatusCode() == 0)
					|| (response.getRequestStatusCode() == 1)) {
				return NZResult.getSuccessResult();
			} else {
				return NZResult.getResult(response.getRequestStatusCode(),
						responseData.getStringData());
			}
		}
	}

	/**
	 * Base badge request. Its constructor fills every parameter, so the update subclass only has
	 * to swap the URL.
	 */
	private static class KakaoTalkBadgeRequest extends ApiRequest {

		private final Map<String, String> params = new HashMap<String, String>();

		public KakaoTalkBadgeRequest(String badgeId, String title,
				String subTitle, Map<String, String> badgeImages,
				Map<String, String> execParams, String webUrl,
				Map<String, String> extras) throws Exception {
			// badge_id and title are put even when null.
			params.put("badge_id", badgeId);
			params.put("title", title);

			// A subtitle is skipped when null or zero-length. This differs from the plain null
			// checks on the other optional fields, so a zero-length subtitle is never sent.
			if (!TextUtils.isEmpty(subTitle)) {
				params.put("sub_title", subTitle);
			}

			// badge_images is serialized whether or not the map is null, unlike exec_params and
			// extras.
			params.put("badge_images", JSONValue.toJSONString(badgeImages));

			if (execParams != null) {
				params.put("exec_params", JSONValue.toJSONString(execParams));
			}

			if (webUrl != null) {
				params.put("web_url", webUrl);
			}

			if (extras != null) {
				params.put("extras", JSONValue.toJSONString(extras));
			}
		}

		@Override
		public String getMethod() {
			return "POST";
		}

		@Override
		public String getUrl() {
			return createBaseURL("kapi.kakao.com",
					"v1/api/talk/profile/post/badge");
		}

		@Override
		public Map<String, String> getParams() {
			return params;
		}

		@Override
		public String toString() {
			return "KakaoTalkBadgeRequest [getMethod()=" + getMethod()
					+ ", getUrl()=" + getUrl() + ", getParams()=" + getParams()
					+ "]";
		}
	}

	/**
	 * Inherits every parameter and the POST method, and overrides only the endpoint path.
	 */
	private static class KakaoTalkBadgeUpdateRequest extends
			KakaoTalkBadgeRequest {
		public KakaoTalkBadgeUpdateRequest(String badgeId, String title,
				String subTitle, Map<String, String> badgeImages,
				Map<String, String> execParams, String webUrl,
				Map<String, String> extras) throws Exception {
			super(badgeId, title, subTitle, badgeImages, execParams, webUrl,
					extras);
		}

		@Override
		public String getUrl() {
			return createBaseURL("kapi.kakao.com",
					"v1/api/talk/profile/update/badge");
		}
	}

	/**
	 * Reads fields from the parsed JSON body. Construction throws if the body cannot be read,
	 * while each getter swallows a missing-field error and returns a default.
	 */
	private static class KakaoTalkFeedResponse extends JSONObjectResponse {
		protected KakaoTalkFeedResponse(ResponseData responseData)
				throws ResponseBody.ResponseBodyException,
				ApiResponse.ApiResponseStatusError {
			super(responseData);
		}

		String getFeedId() {
			// Returns an empty string when feed_id is missing or unreadable, so a success result
			// can carry an empty feed ID.
			String feedId = "";
			try {
				feedId = body.getString("feed_id");
			} catch (ResponseBody.ResponseBodyException e) {
			}
			return feedId;
		}

		int getRequestStatusCode() {
			// The default 2003 is returned when status_code is missing. requestFeed treats that as
			// failure because it is neither 0 nor 1.
			int requestStatus = 2003;
			try {
				requestStatus = body.getInt("status_code");
			} catch (ResponseBody.ResponseBodyException e) {
			}
			return requestStatus;
		}
	}

	/**
	 * Same status_code handling as the feed response, without a feed ID.
	 */
	private static class KakaoTalkBadgeResponse extends JSONObjectResponse {
		protected KakaoTalkBadgeResponse(ResponseData responseData)
				throws ResponseBody.ResponseBodyException,
				ApiResponse.ApiResponseStatusError {
			super(responseData);
		}

		int getRequestStatusCode() {
			// A missing status_code yields 2003, which requestBadge reports as a failure.
			int requestStatus = 2003;
			try {
				requestStatus = body.getInt("status_code");
			} catch (ResponseBody.ResponseBodyException e) {
			}
			return requestStatus;
		}
	}

	/**
	 * 피드 등록, 배지 등록/수정, kage 이미지 업로드를 인터페이스 브로커에 등록한다.
	 */
	private static void initInterfaceBroker() {
		// Each handler reads parameters by name from the broker request, casts them to the
		// expected type and calls the blocking API on the thread that dispatched the request.
		// Nothing here switches to a background thread.
		InterfaceBrokerHandler.registerInterfaceBroker(
				"Zinny://KakaoTalkAPI.postFeed",
				new InterfaceBrokerHandler.InterfaceBroker() {

					@Override
					public NZResult<?> request(Activity activity,
							InterfaceBrokerHandler.InterfaceRequest request) {
						String feedId = (String) request.getParameter("feedId");
						String title = (String) request.getParameter("title");
						String description = (String) request.getParameter("description");
						String imageUrl = (String) request.getParameter("imageUrl");
						Map<String, String> execParams = (Map<String, String>) request
								.getParameter("execParams");
						String webUrl = (String) request.getParameter("webUrl");
						Map<String, String> extras = (Map<String, String>) request
								.getParameter("extras");

						NZResult<String> result = postFeed(feedId, title,
								description, imageUrl, execParams, webUrl,
								extras);
						NZResult<?> interfaceResult;
						if (!result.isSuccess()) {
							interfaceResult = NZResult.getResult(result);
						} else {
							// The feed ID is returned under the key feedId. LinkedHashMap keeps
							// the keys in insertion order.
							Map<String, Object> map = new LinkedHashMap<String, Object>();
							map.put("feedId", result.getContent());
							interfaceResult = NZResult.getSuccessResult(map);
						}
						return interfaceResult;
					}
				});

		InterfaceBrokerHandler.registerInterfaceBroker(
				"Zinny://KakaoTalkAPI.postBadge", new InterfaceBrokerHandler.InterfaceBroker() {

					@Override
					public NZResult<?> request(Activity activity,
							InterfaceBrokerHandler.InterfaceRequest request) {
						// A wrong parameter type makes a cast throw inside the try block, and the
						// handler returns code 4001.
						NZResult<?> interfaceResult = null;

						try {
							String badgeId = (String) request.getParameter("badgeId");
							String title = (String) request.getParameter("title");
							String subTitle = (String) request.getParameter("subTitle");
							Map<String, String> badgeImages = (Map<String, String>) request
									.getParameter("badgeImages");
							Map<String, String> execParams = (Map<String, String>) request
									.getParameter("execParams");
							String webUrl = (String) request.getParameter("webUrl");
							Map<String, String> extras = (Map<String, String>) request
									.getParameter("extras");

							// postBadge already converts its own exceptions to results, so the
							// catch here only sees cast failures.
							NZResult<Void> result = postBadge(badgeId, title,
									subTitle, badgeImages, execParams, webUrl,
									extras);

							if (!result.isSuccess()) {
								interfaceResult = NZResult.getResult(result);
							} else {
								interfaceResult = NZResult.getSuccessResult();
							}
						} catch (Exception e) {
							NZLog.e(TAG, e.toString(), e);
							interfaceResult = NZResult
									.getResult(4001,
											e.toString());
						}
						return interfaceResult;
					}
				});
		
		InterfaceBrokerHandler.registerInterfaceBroker(
				"Zinny://KakaoTalkAPI.updateBadge", new InterfaceBrokerHandler.InterfaceBroker() {

					@Override
					public NZResult<?> request(Activity activity,
							InterfaceBrokerHandler.InterfaceRequest request) {
						NZResult<?> interfaceResult = null;

						try {
							String badgeId = (String) request.getParameter("badgeId");
							String title = (String) request.getParameter("title");
							String subTitle = (String) request.getParameter("subTitle");
							Map<String, String> badgeImages = (Map<String, String>) request
									.getParameter("badgeImages");
							Map<String, String> execParams = (Map<String, String>) request
									.getParameter("execParams");
							String webUrl = (String) request.getParameter("webUrl");
							Map<String, String> extras = (Map<String, String>) request
									.getParameter("extras");

							// Same flow as the postBadge handler, but it calls updateBadge.
							NZResult<Void> result = updateBadge(badgeId, title,
									subTitle, badgeImages, execParams, webUrl,
									extras);

							if (!result.isSuccess()) {
								interfaceResult = NZResult.getResult(result);
							} else {
								interfaceResult = NZResult.getSuccessResult();
							}
						} catch (Exception e) {
							NZLog.e(TAG, e.toString(), e);
							interfaceResult = NZResult
									.getResult(4001,
											e.toString());
						}
						return interfaceResult;
					}
				});

		InterfaceBrokerHandler.registerInterfaceBroker(
				"Zinny://KakaoTalkAPI.uploadKageImage", new InterfaceBrokerHandler.InterfaceBroker() {

					@Override
					public NZResult<?> request(Activity activity,
							InterfaceBrokerHandler.InterfaceRequest request) {
						NZResult<?> interfaceResult = null;

						try {
							String imageType = (String) request
									.getParameter("imageType");
							String imagePath = (String) request
									.getParameter("imagePath");

							// A missing type or path is reported here with code 9999, before
							// uploadKageImage's own 4000 checks could run.
							if (TextUtils.isEmpty(imageType)) {
								interfaceResult = NZResult.getResult(9999,
										"imageType is null: " + imagePath);
								return interfaceResult;
							}
							NZLog.i(TAG, "imagePath: " + imagePath);

							if (TextUtils.isEmpty(imagePath)) {
								interfaceResult = NZResult.getResult(9999,
										"imagePath is null: " + imagePath);
								return interfaceResult;
							}

							// The path is wrapped as given; uploadKageImage checks whether the
							// file exists.
							File file = new File(imagePath);
							NZLog.i(TAG, "file: " + file);

							NZResult<String> result = uploadKageImage(
									imageType, file);
							// Only the content is examined. Any result without a URL, whatever its
							// code, is returned as 9999 with the message "image url is null", so
							// the upload's own code and message are not passed on.
							String url = result.getContent();
							if (TextUtils.isEmpty(url)) {
								interfaceResult = NZResult.getResult(9999,
										"image url is null");
							} else {
								// The URL is returned under the key imageUrl.
								Map<String, Object> map = new LinkedHashMap<String, Object>();
								map.put("imageUrl", url);
								interfaceResult = NZResult.getSuccessResult(map);
							}
						} catch (Exception e) {
							NZLog.e(TAG, e.toString(), e);
							interfaceResult = NZResult
									.getResult(4001,
											e.toString());
						}
						return interfaceResult;
					}

				});
	}
}
