package com.welrador.zinny.broker;

import android.app.Activity;

import com.welrador.zinny.NZLog;
import com.welrador.zinny.NZResult;
import com.welrador.zinny.util.json.JSONValue;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * "Zinny://Module.method" URI 별로 등록된 broker 에 요청을 전달합니다.
 */
public class InterfaceBrokerHandler {

	private static final String TAG = "InterfaceBrokerHandler";

	private static final Map<String, InterfaceBroker> brokers = new ConcurrentHashMap<String, InterfaceBroker>();

	/**
	 * URI 하나의 요청을 처리합니다.
	 */
	public interface InterfaceBroker {
		NZResult<?> request(Activity activity, InterfaceRequest request);
	}

	/**
	 * 요청 URI 와 파라미터입니다. 파라미터 값은 JSON 에서 읽은 String, Boolean, Long, Double, Map, List 입니다.
	 */
	public static class InterfaceRequest {
		private final Map<String, Object> parameters;

		InterfaceRequest(Map<String, Object> parameters) {
			this.parameters = parameters;
		}

		public boolean containsParameterKey(String name) {
			return parameters != null && parameters.containsKey(name);
		}

		public Object getParameter(String name) {
			return parameters == null ? null : parameters.get(name);
		}
	}

	public static void registerInterfaceBroker(String uri, InterfaceBroker broker) {
		brokers.put(uri, broker);
	}

	/**
	 * "[uri, {params}]" 요청을 읽어 broker 를 부릅니다.
	 * @return broker 의 결과. 읽을 수 없는 요청은 4000, 등록되지 않은 URI 는 4004, broker 의 예외는 4001
	 */
	@SuppressWarnings("unchecked")
	public static NZResult<?> request(Activity activity, String json) {
		Object parsed = JSONValue.parse(json);
		if (!(parsed instanceof List) || ((List<Object>) parsed).isEmpty()
				|| !(((List<Object>) parsed).get(0) instanceof String)) {
			NZLog.e(TAG, "invalid request: " + json);
			return NZResult.getResult(4000, "invalid request: " + json);
		}
		List<Object> array = (List<Object>) parsed;
		String uri = (String) array.get(0);
		Object params = array.size() > 1 ? array.get(1) : null;
		if (params != null && !(params instanceof Map)) {
			return NZResult.getResult(4000, "invalid parameters: " + json);
		}

		InterfaceBroker broker = brokers.get(uri);
		if (broker == null) {
			NZLog.e(TAG, "unknown uri: " + uri);
			return NZResult.getResult(4004, "unknown uri: " + uri);
		}

		try {
			NZResult<?> result = broker.request(activity, new InterfaceRequest((Map<String, Object>) params));
			return result != null ? result : NZResult.getResult(4001, "no result: " + uri);
		} catch (Exception e) {
			NZLog.e(TAG, e.toString(), e);
			return NZResult.getResult(4001, e.toString());
		}
	}
}
