package com.welrador.zinny;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.welrador.zinny.broker.InterfaceBrokerHandler;
import com.welrador.zinny.common.AsyncTaskManager;
import com.welrador.zinny.gameserver.GameSessionService;
import com.welrador.zinny.log.APILogManager;
import com.welrador.zinny.server.ServerRequest;
import com.welrador.zinny.server.ServerResult;
import com.welrador.zinny.util.Stopwatch;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * 인게임 서버에 접속해 메시지를 주고받는 기능을 제공한다.
 */
public class NZGameServer {
    private static final String TAG = "NZGameServer";

    /**
     * A single instance, handed to GameSessionService in initialize. It fans incoming server
     * messages out to every registered NZGameServerMessageListener.
     */
    private static final GameServerMessageManager gameServerMessageManager = new GameServerMessageManager();

    /**
     * Until this runs, the broker entry is not registered and session messages are not forwarded
     * to listeners.
     */
    static void initialize(Context context) {
        initInterfaceBroker();

        GameSessionService.setGameServerMessageListener(gameServerMessageManager);
    }

    /**
     * 사용자의 로그인을 보장한 상태에서 연결된 게임서버에 API 메시지를 전송한다.
     * 
     * @param request 게임서버의 API URI
     * @param header API 요청 헤더
     * @param body URI에 요청한 API 파라미터
     * @param timeout (1/1000) 초 단위의 대기 시간.
     * @return 게임서버로부터 응답받은 API 응답 파라미터. 실패시 transactionNo(txNo)를 함께 전달받는다.
     */
    public static NZResult<Map<String, Object>> request(String request, Map<String, Object> header, Map<String, Object> body, long timeout) {
        // Checks run in order: game server configured (3001), login (3002), non-empty uri (4000).
        // Any exception becomes 4001.
        NZLog.d(TAG, "request: " + request + " : " + header + " : " + body + " : " + timeout);

        NZResult<Map<String, Object>> result = null;

        Stopwatch stopwatch = Stopwatch.start("NZGameServer.request");

        try {
            if (!GameSessionService.useGameServer()) {
                // game server 설정이 없음
                result = NZResult.getResult(3001, "configuration is not defined");
                return result;
            }

            if (!NZAuth.isAuthorized()) {
                // 로그인되지 않음.
                result = NZResult.getResult(3002);
                return result;
            }

            if (TextUtils.isEmpty(request)) {
                // 요청문이 없음.
                result = NZResult.getResult(4000, "uri is null");
                return result;
            }

            ServerRequest serverRequest = new ServerRequest(request);
            if (header != null) {
                serverRequest.putAllHeader(header);
            }

            if (body != null) {
                serverRequest.putAllBody(body);
            }

            // Zero or negative leaves the request's timeout unset.
            if (timeout > 0) {
                // timeout 시간이 있음.
                serverRequest.setTimeout(timeout);
            }

            ServerResult serverResult = GameSessionService.requestSession(serverRequest);

            // On failure the transaction number is put into the content, so a failed result still
            // identifies its request.
            if (!serverResult.isSuccess()) {
                int txNo;
                // Prefers the number on the request the result refers to. Falls back to the one
                // built here when the result carries no request.
                if (serverResult.getRequest() != null) {
                    txNo = serverResult.getRequest().getTransactionNo();
                } else {
                    txNo = serverRequest.getTransactionNo();
                }

                Map<String, Object> errorContent = new LinkedHashMap<String, Object>();
                errorContent.put("txNo", txNo);
                // Any content the server result held is replaced by a map holding only txNo, e.g.
                // {txNo: 42}.
                serverResult.put("content", errorContent);
            }

            NZLog.d(TAG, "serverResult: " + serverResult);
            result = NZResult.getResult(serverResult);
            return result;
        } catch (Exception e) {
            NZLog.e(TAG, e.toString(), e);
            result = NZResult.getResult(4001, e.toString());
            return result;
        } finally {
            stopwatch.stop();
        }
    }

    /**
     * 사용자의 로그인을 보장한 상태에서 연결된 게임서버에 API 메시지를 전송한다.
     * 
     * @param uri 게임서버의 API URI
     * @param header API 요청 헤더
     * @param body URI에 요청한 API 파라미터
     * @param timeout (1/1000) 초 단위의 대기 시간.
     * @param callback 게임서버로부터 응답받은 API 응답 파라미터를 전달받는다. 실패시 transactionNo(txNo)를 함께
     *        전달받는다.
     */
    public static void request(final String uri,
            final Map<String, Object> header,
            final Map<String, Object> body,
            final long timeout,
            final NZResultCallback<Map<String, Object>> callback) {
        // Runs request() on a background task. The callback is delivered on the main thread
        // through onPostExecute.
        AsyncTask<Object, Integer, NZResult<Map<String, Object>>> task =
                new AsyncTask<Object, Integer, NZResult<Map<String, Object>>>() {

                    @Override
                    protected void onPreExecute() {
                        // do nothing.
                    }

                    @Override
                    protected NZResult<Map<String, Object>> doInBackground(Object... params) {
                        return NZGameServer.request(uri, header, body, timeout);
                    }

                    @Override
                    protected void onPostExecute(NZResult<Map<String, Object>> result) {
                        if (callback != null) {
                            callback.onResult(result);
                        }
                    }
                };

        AsyncTaskManager.execute(task);
    }

    private static void initInterfaceBroker() {
        InterfaceBrokerHandler.registerInterfaceBroker("Zinny://GameServer.request", new InterfaceBrokerHandler.InterfaceBroker() {

            @Override
            public NZResult<?> request(Activity activity, InterfaceBrokerHandler.InterfaceRequest request) {
                // Parameters arrive untyped from the broker. "timeout" is cast to Long and
                // unboxed, so it must be present and a Long; a missing value or an Integer throws.
                String uri = (String) request.getParameter("uri");

                @SuppressWarnings("unchecked")
                Map<String, Object> header = (Map<String, Object>) request.getParameter("header");

                @SuppressWarnings("unchecked")
                Map<String, Object> body = (Map<String, Object>) request.getParameter("body");

                long timeout = (Long) request.getParameter("timeout");
                NZResult<Map<String, Object>> result = NZGameServer.request(uri, header, body, timeout);

                // Both branches wrap the result's content under "response". On failure the code
                // and message come from the original result. For example, a failed request's
                // content becomes {response: {txNo: 42}}.
                NZResult<?> response;
                if (result.isSuccess()) {
                    Map<String, Object> content = new LinkedHashMap<String, Object>();
                    content.put("response", result.getContent());

                    response = NZResult.getSuccessResult(content);
                } else {
                    Map<String, Object> content = new LinkedHashMap<String, Object>();
                    content.put("response", result.getContent());
                    response = NZResult.getResult(result);
                    response.put("content", content);
                }

                return response;
            }
        });
    }

    /**
     * 게임서버로부터 메시지를 수신할 대상을 등록합니다. {@link #unregisterGameServerMessageListener(NZGameServerMessageListener)}
     * 를 호출해 등록을 취소할 수 있습니다.
     * 
     * @param l 게임서버로부터 메시지를 수신할 대상
     */
    public static void registerGameServerMessageListener(NZGameServerMessageListener l) {
        // Null is ignored. A listener equal to one already registered is not added twice.
        // Insertion order is the order of delivery.
        NZLog.d(TAG, "registerGameServerMessageListener: " + l);

        if (l == null) {
            return;
        }

        try {
            synchronized (GameServerMessageManager.gameServerMessageListeners) {
                GameServerMessageManager.gameServerMessageListeners.add(l);
            }
        } catch (Exception e) {
            NZLog.e(TAG, e.toString(), e);
        }
    }

    /**
     * 게임서버로부터 메시지를 수신할 대상으로 {@link #registerGameServerMessageListener(NZGameServerMessageListener)}
     * 를 통해 등록된 대상의 등록을 취소합니다.
     * 
     * @param l 게임서버로부터 메시지를 수신할 대상
     */
    public static void unregisterGameServerMessageListener(NZGameServerMessageListener l) {
        NZLog.d(TAG, "unregisterGameServerMessageListener: " + l);

        if (l == null) {
            return;
        }

        try {
            synchronized (GameServerMessageManager.gameServerMessageListeners) {
                GameServerMessageManager.gameServerMessageListeners.remove(l);
            }
        } catch (Exception e) {
            NZLog.e(TAG, e.toString(), e);
        }
    }

    /**
     * 게임서버에 접속 되어있는지 여부를 반환한다.
     * 
     * @return 게임서버 접속 여부
     */
    public static boolean isConnected() {
        return GameSessionService.isConnected();
    }

    /**
     * 게임서버 접속을 요청한다. {@link NZGameServerConnectionListener} 를 등록할 경우 접속 시도에 따른 결과를 받을 수 있다.
     * {@link #unregisterGameServerConnectionListener(NZGameServerConnectionListener)}
     * 를 호출해 등록을 취소할 수 있다.
     * 
     * @see {@link #connect(NZResultCallback)}, {@link #disconnect()}
     * @return 서버 연결이 처리되었는지 여부 (실제 연결 상태는 {@link NZGameServerConnectionListener}로 전달)
     */
    public static NZResult<Void> connect() {
        // Only login is checked here. Whether a game server is configured is left to
        // GameSessionService.requestConnect.
        NZLog.d(TAG, "connect");

        NZResult<Void> result = null;

        Stopwatch stopwatch = Stopwatch.start("NZGameServer.connect");

        try {
            if (!NZAuth.isAuthorized()) {
                // 로그인되지 않음.
                result = NZResult.getResult(3002);
                return result;
            }

            result = GameSessionService.requestConnect();
            return result;
        } catch (Exception e) {
            NZLog.e(TAG, e.toString(), e);
            result = NZResult.getResult(4001, e.toString());
            return result;
        } finally {
            stopwatch.stop();
            APILogManager.writeClientApiCall(stopwatch.getName(), result, stopwatch.getDurationMs());
        }

    }

    /**
     * 게임서버 접속을 요청한다. {@link #connect()} 와 동일한 기능을 제공하나, 접속 시도에 따른 결과를 {@link NZResultCallback}
     * 로 전달받을 수 있다. {@link #unregisterGameServerConnectionListener(NZGameServerConnectionListener)}
     * 를 호출해 등록을 취소할 수 있다.
     * 
     * @param callback 서버 연결이 처리에 따른 결과를 받는다. (실제 연결 상태는
     *        {@link NZGameServerConnectionListener}로 전달)
     */
    public static void connect(final NZResultCallback<Void> callback) {
        // Same as connect(), run on a background task. The callback is delivered on the main
        // thread.
        AsyncTask<Object, Integer, NZResult<Void>> task = new AsyncTask<Object, Integer, NZResult<Void>>() {

            @Override
            protected void onPreExecute() {
                // do nothing.
            }

            @Override
            protected NZResult<Void> doInBackground(Object... params) {
                return connect();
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
     * 게임서버 접속을 종료한다.
     * 
     * @see {@link #connect()}, {@link #connect(NZResultCallback)}
     */
    public static void disconnect() {
        NZLog.d(TAG, "disconnect");

        GameSessionService.disconnect();
    }

    /**
     * 게임서버의 접속 상태를 받을 대상을 등록한다.
     * 
     * {@link #unregisterGameServerConnectionListener(NZGameServerConnectionListener)}
     * 를 호출해 등록을 취소할 수 있다.
     * 
     * @param connectionListener 게임서버 접속 상태를 받을 대상
     */
    public static void registerGameServerConnectionListener(NZGameServerConnectionListener connectionListener) {

        // Passed through without a null check.
        GameSessionService.registerGameServerConnectionListener(connectionListener);
    }

    /**
     * 게임서버의 접속 상태를 받는 대상으로 {@link #registerGameServerConnectionListener(NZGameServerConnectionListener)}
     * 를 통해 등록된 대상의 등록을 취소합니다.
     * 
     * @param connectionListener 등록 취소할 게임서버 접속 상태를 받는 대상
     */
    public static void unregisterGameServerConnectionListener(NZGameServerConnectionListener connectionListener) {

        GameSessionService.unregisterGameServerConnectionListener(connectionListener);
    }

    /**
     * 게임서버로부터 메시지를 수신할 대상
     * 
     */
    public interface NZGameServerMessageListener {
        /**
         * 수신된 게임서버 메시지를 처리한다.
         * 
         * @param pushId 메시지 URI
         * @param content 메시지 내용
         */
        void onMessage(String pushId, Map<String, Object> content);
    }

    /**
     * Delivery holds the listener set's monitor, so a register or unregister from another thread
     * waits until delivery ends. Delivery iterates a copy, so registering or unregistering from
     * inside onMessage leaves the remaining listeners' delivery as it was.
     */
    private static class GameServerMessageManager implements GameSessionService.GameServerMessageListener {
        private static final Set<NZGameServerMessageListener> gameServerMessageListeners = new LinkedHashSet<NZGameServerMessageListener>();

        @Override
        public void onMessage(String pushId, Map<String, Object> content) {
            try {
                notifyMessage(pushId, content);
            } catch (Exception e) {
                NZLog.e(TAG, e.toString(), e);
            }
        }

        private void notifyMessage(String pushId, Map<String, Object> content) {
            NZLog.d(TAG, "notifyMessage: " + content);

            synchronized (gameServerMessageListeners) {
                for (NZGameServerMessageListener l : new ArrayList<NZGameServerMessageListener>(gameServerMessageListeners)) {
                    try {
                        // A throwing listener is logged, and the rest still receive the message.
                        l.onMessage(pushId, content);
                    } catch (Exception e) {
                        NZLog.e(TAG, e.toString(), e);
                    }
                }
            }
        }

    }

    /**
     * 게임서버의 접속 상태 정의
     * 
     */
    public enum NZGameServerConnectionState {
        /**
         * 접속 상태로 변경
         */
        CONNECTED,
        /**
         * 미접속 상태로 변경
         */
        DISCONNECTED,
        /**
         * 접속 불가 상태로 변경
         */
        CONNECTION_FAILED,
    }

    /**
     * 게임서버의 접속 상태를 받을 대상을 정의한다.
     * 
     */
    public interface NZGameServerConnectionListener {
        /**
         * 게임서버의 연결 상태 변경시 호출된다.
         * 
         * @param state 변경 상태
         * @param result 결과
         */
        void onConnectionStateChanged(NZGameServerConnectionState state, NZResult<Void> result);
    }
}
