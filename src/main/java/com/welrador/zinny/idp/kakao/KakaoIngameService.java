package com.welrador.zinny.idp.kakao;

import android.content.Context;

import com.welrador.zinny.broker.InterfaceBrokerHandler;

public class KakaoIngameService {

    private static final String TAG = "KakaoIngameService";

    /**
     * Must run before any of the keys below are requested, or those requests find no broker
     * registered.
     */
    static void initialize(Context applicationContext) {
        initInterfaceBroker();
    }

    private static void initInterfaceBroker() {
        // A single broker instance is created per key and kept by the handler.
        InterfaceBrokerHandler.registerInterfaceBroker("Zinny://KakaoIngameService.requestIngameStatus", new RequestIngameStatusBroker());
        InterfaceBrokerHandler.registerInterfaceBroker("Zinny://KakaoIngameService.showIngameWebViewButton", new ShowIngameWebViewButtonBroker());
        InterfaceBrokerHandler.registerInterfaceBroker("Zinny://KakaoIngameService.hideIngameWebViewButton", new HideIngameWebViewButtonBroker());
        InterfaceBrokerHandler.registerInterfaceBroker("Zinny://KakaoIngameService.showPlusFriendView", new ShowPlusFriendViewBroker());
        InterfaceBrokerHandler.registerInterfaceBroker("Zinny://KakaoIngameService.showIngameWebView", new ShowIngameWebViewBroker());
        InterfaceBrokerHandler.registerInterfaceBroker("Zinny://KakaoIngameService.isEnableNewBadge", new IsEnableNewBadgeBroker());
    }

}
