/*
 * Receives results that the WeChat SDK sends back to the app. onCreate hands the launching intent
 * to the IWXAPI from WeChatHelper, with this activity as the handler for onResp. Share results
 * just close the screen. Login results either pass the authorization code on to WebActivity or
 * close, sometimes with an error toast. A Handler also accepts messages carrying access-token JSON
 * or toast text.
 */
package com.zenvavio.shixunlive.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.zenvavio.shixunlive.activity.play.WebActivity;
import com.zenvavio.shixunlive.util.AccessTokenInfo;
import com.zenvavio.shixunlive.util.JsonUtil;
import com.zenvavio.shixunlive.util.SharedPrefs;
import com.zenvavio.shixunlive.util.WeChatHelper;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.json.JSONException;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{
    /**
     * Dispatches on msg.what: 557 expects obj to hold access-token JSON, and 2 expects text to
     * show before closing; other codes are ignored. Both cases call toString on obj, so obj must
     * be non-null.
     */
    Handler handler=new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.what){
                case 557:
                    String data=msg.obj.toString();
                   handleAccessToken(data);
                    break;
                case 2:
                    Toast.makeText(WXEntryActivity.this,msg.obj.toString(),Toast.LENGTH_SHORT).show();
                    finish();
                    break;
            }
            return false;
        }
    });

    /**
     * Parses the JSON into AccessTokenInfo and only prints its expiry and union ID before closing;
     * on a JSONException the stack trace is printed and the activity stays open.
     */
    private void handleAccessToken(String data) {
        try {
            AccessTokenInfo accesstoken= JsonUtil.fromJson(data,AccessTokenInfo.class);
            System.out.println("expires_in = "+accesstoken.getExpiresIn());
            System.out.println("unionid = "+accesstoken.getUnionid());
            finish();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public Intent getIntent() {
        return super.getIntent();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IWXAPI api = WeChatHelper.getApi(this);
        api.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        System.out.println("baseResp = "+baseResp.toString());
        System.out.println("type = "+baseResp.getType());
        System.out.println("transaction = "+baseResp.transaction);
        System.out.println("errCode = "+baseResp.errCode);
        SendAuth.Resp res;
        if(baseResp.getType()==ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX){
            finish();

        }else {
             // Any response that is not a share result is treated as a login result, and this cast
             // requires it to be a SendAuth.Resp.
             res = (SendAuth.Resp) baseResp;
            System.out.println("res = "+res.toString());
            System.out.println("lang = "+res.lang);
            System.out.println("state = "+res.state);
            if(baseResp.errCode==BaseResp.ErrCode.ERR_OK){

                Intent intent=new Intent(this, WebActivity.class);
                // The authorization code goes both to WebActivity as the code extra and into
                // shared preferences under mmcode, so it outlives this activity.
                intent.putExtra("code",res.code);
                SharedPrefs.putString(this,"mmcode",res.code);
                startActivity(intent);
                finish();
            }else if(baseResp.errCode==BaseResp.ErrCode.ERR_AUTH_DENIED){
                finish();
            }else if(baseResp.errCode==BaseResp.ErrCode.ERR_USER_CANCEL){
                finish();
            }else {
                // Other error codes show errStr followed by the code in brackets, so an errStr of
                // failed with code -1 reads failed(-1).
                Toast.makeText(this,baseResp.errStr+"("+baseResp.errCode+")",Toast.LENGTH_SHORT).show();
                finish();
            }

        }
    }
}
