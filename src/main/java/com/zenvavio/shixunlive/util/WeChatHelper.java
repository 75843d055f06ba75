/*
 * Wraps the WeChat open SDK for login, payment and web page sharing. Every action first calls
 * registerApp, which replaces the shared static api with a fresh instance bound to the given
 * activity and registers the app id, then builds a request and hands it to that api. getApi alone
 * reuses an existing instance. None of these methods return WeChat's answer; sendReq only passes
 * the request on.
 */
package com.zenvavio.shixunlive.util;

import android.app.Activity;
import android.widget.Toast;

import com.zenvavio.shixunlive.entity.AppsdkPayConfig;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WeChatHelper {
	private static String appId = "YOUR_WECHAT_APP_ID";
	private static String appSecret = "YOUR_WECHAT_APP_SECRET";
	/**
	 * Shared by every method and overwritten on each registerApp call.
	 */
	private static IWXAPI api;

	public static void registerApp(Activity activity) {
		api = WXAPIFactory.createWXAPI(activity, appId, true);
		api.registerApp(appId);
	}
	
	/**
	 * All signing fields come from the server-supplied payConfig; only appId is set here.
	 */
	public static void pay(Activity activity,AppsdkPayConfig payConfig) {
		registerApp(activity);
		PayReq request = new PayReq();
		request.appId = appId;
		request.partnerId = payConfig.getPartnerid();
		request.prepayId = payConfig.getPrepayid();
		request.packageValue = payConfig.getPackageValue();
		request.nonceStr = payConfig.getNonceStr();
		request.timeStamp = payConfig.getTimestamp();
		request.sign = payConfig.getSign();
		api.sendReq(request);
	}
	
	public static void shareWebpage(String title,String url,String description,Activity activity,int scene) {
		registerApp(activity);
		
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		System.out.println("------- url = "+url);
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = description;
		SendMessageToWX.Req request = new SendMessageToWX.Req();
		// The current time as transaction id lets a later response be matched to this request.
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.message = msg;
		request.scene = scene;
		api.sendReq(request);
	}
	
	/**
	 * Creates the api without registering it when none exists yet, unlike registerApp.
	 */
	public static IWXAPI getApi(Activity activity) {
		if(api==null) {
			api = WXAPIFactory.createWXAPI(activity, appId, true);
		}
		return api;
	}
	
	public static void sendAuthRequest(Activity activity) {
		registerApp(activity);
		// Login is sent only if WeChat is installed and supports at least the SDK's minimum API
		// level; otherwise a toast is shown and nothing is sent.
		if(api.isWXAppInstalled()&&api.getWXAppSupportAPI() >= com.tencent.mm.opensdk.constants.Build.MIN_SDK_INT) {
			SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "shixuntest";
            api.sendReq(req);
		}else {
			Toast.makeText(activity, "没有安装微信或者微信的版本过低不支持微信登录！", Toast.LENGTH_SHORT).show();
		}
	}
}
