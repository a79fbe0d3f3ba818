/*
 * Initializes the app's third-party services in one pass: map preloading, Flurry analytics with
 * logging on, the Zendesk support stack and the Facebook SDK, with keys read from string
 * resources.
 */
package com.dorvetec.ohbike.util;

import android.content.Context;

import com.dorvetec.bleeperbike.R;
import com.dorvetec.ohbike.data.zendesk.ZendeskSession;
import com.dorvetec.ohbike.map.BikeMapManager;

import zendesk.answerbot.AnswerBot;
import zendesk.chat.Chat;
import zendesk.core.Zendesk;
import zendesk.support.Support;

public class ServiceInitializer {

    /**
     * 三方服务全局初始化
     */
    public static void initThirdPartySdks(Context context){
        BikeMapManager.preload(context);
        new com.flurry.android.FlurryAgent.Builder()
                .withLogEnabled(true)
                .build(context, context.getString(R.string.flurry_key));
        initZendesk(context);
         com.facebook.FacebookSdk.sdkInitialize(context.getApplicationContext());
    }

    private static void initZendesk(Context context){
        // Zendesk core is initialized first because Support and AnswerBot are built from
        // Zendesk.INSTANCE. Live chat starts only when the feature flag resource is on. Any
        // exception here is printed and swallowed, so Facebook setup still runs.
        try {
            //配置Zendesk
            Zendesk.INSTANCE.init(context, context.getString(R.string.zendesk_help_url),
                    context.getString(R.string.zendesk_key),
                    context.getString(R.string.zendesk_mobile_sdk_client));
            ZendeskSession.configure(context);
            Support.INSTANCE.init(Zendesk.INSTANCE);
            AnswerBot.INSTANCE.init(Zendesk.INSTANCE, Support.INSTANCE);
            if (ActivityUtil.isFeatureOn(context, R.string.isHaveZendeskChatLiveFunction)){
                Chat.INSTANCE.init(context,context.getString(R.string.zendesk_live_chat_account_key),
                        context.getString(R.string.zendesk_live_chat_app_id)
                );
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
