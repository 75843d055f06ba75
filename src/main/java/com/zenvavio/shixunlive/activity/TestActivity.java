/*
 * Parses a fixed JSON literal, extracts its "appsdkPayConfig" object, maps it to an
 * AppsdkPayConfig through JsonUtil and starts WeChatHelper.pay with it. The runOnUiThread call
 * runs at once because onCreate is already on the UI thread, and a JSONException is only logged.
 */
package com.zenvavio.shixunlive.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.zenvavio.shixunlive.util.JsonUtil;
import com.zenvavio.shixunlive.util.WeChatHelper;
import com.zenvavio.shixunlive.entity.AppsdkPayConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class TestActivity extends Activity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            final AppsdkPayConfig payConfig = JsonUtil.fromJson(new JSONObject("{\"orderId\":\"3c87ad9996134993a4a5770028e36640\",\"appsdkPayConfig\":{\"packageValue\":\"Sign=WXPay\",\"sign\":\"YOUR_SIGN\",\"partnerid\":\"YOUR_PARTNER_ID\",\"prepayid\":\"YOUR_PREPAY_ID\",\"nonceStr\":\"Z9YWQdlIFKT53YZL\",\"timestamp\":\"1508235040\"}}").optJSONObject("appsdkPayConfig"), AppsdkPayConfig.class);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    WeChatHelper.pay(TestActivity.this, payConfig);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
