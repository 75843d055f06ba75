/*
 * Receives WeChat payment results: onCreate passes the launching intent to the SDK, which reports
 * back through onResp. A successful payment sets the isPaySucceed preference and opens
 * WebActivity. Any other outcome shows errStr with its code as a toast, and every handled result
 * closes the activity.
 */
package com.zenvavio.shixunlive.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.zenvavio.shixunlive.activity.play.WebActivity;
import com.zenvavio.shixunlive.util.SharedPrefs;
import com.zenvavio.shixunlive.util.WeChatHelper;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * 微信支付结果的回调类
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IWXAPI api = WeChatHelper.getApi(this);
        api.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Only payment responses are handled; any other response type leaves the activity open
        // without feedback.
        if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            //支付是否成功的逻辑处理
            if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
                // The success flag is stored in shared preferences before WebActivity is launched,
                // and the intent itself carries no extras.
                SharedPrefs.putBoolean(this, "isPaySucceed", true);
                startActivity(new Intent(this, WebActivity.class));
                finish();
            } else if (baseResp.errCode == BaseResp.ErrCode.ERR_COMM) {
                Toast.makeText(this,baseResp.errStr+"("+baseResp.errCode+")",Toast.LENGTH_SHORT).show();
                finish();
            } else if (baseResp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                Toast.makeText(this,baseResp.errStr+"("+baseResp.errCode+")",Toast.LENGTH_SHORT).show();
                finish();
            } else {
                Toast.makeText(this,baseResp.errStr+"("+baseResp.errCode+")",Toast.LENGTH_SHORT).show();
                finish();
            }

        }
    }
}
