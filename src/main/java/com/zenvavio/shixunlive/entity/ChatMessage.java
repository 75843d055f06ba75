/*
 * Holds one chat message (sender, text or image content, client id, send state) and sends text
 * messages to a group over HTTP. sendmessage wraps a ChatMessage in a MyMessage and passes it to
 * sendMSG, which reports the server's reply to a Handler. A separate timer thread reports a
 * timeout unless setChatmessagetype moves the state off sending within five seconds.
 */
package com.zenvavio.shixunlive.entity;

import android.os.Handler;
import android.os.Message;

import com.zenvavio.shixunlive.util.CommonUtil;
import com.zenvavio.shixunlive.util.HttpUtil;
import com.tencent.TIMManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ChatMessage {
	public final static int TEXT = 0;
	public final static int IMAGE = 1;
	public enum Chatmessagetype{sending,failed,finished}
	private User user;
	private int contenttype;//文字text/图片image
	private Chatmessagetype chatmessagetype;
	private String content;//字符串内容,或者图片base64编码
	private long clientid;
	public ChatMessage(User user,String content,int contenttype){
		this.user = user;
		this.contenttype = contenttype;
		this.content = content;
		chatmessagetype = Chatmessagetype.sending;
	}
	public ChatMessage(){
		chatmessagetype = Chatmessagetype.sending;
		contenttype = TEXT;
	}
	/**
	 * Posts the JSON message form-encoded with bizType 2 and bizId set to segmentId. A result code
	 * of 1 with content reaches the handler as what 1, arg1 3; any other code forwards the
	 * content, and a network failure forwards a retry prompt.
	 */
	public static void sendMSG(final MyMessage myMessage,final Handler handler,String segmentId,String sessionid){
		final int biztype_shipin = 2;
		String postbody = null;
		try {
			postbody = "message="+ URLEncoder.encode(myMessage.tojson().toString(), "utf-8")+"&bizType="+biztype_shipin+"&bizId="+segmentId;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		HttpUtil.post(sessionid,"https://api.liveapp.example/app/portal/im/msg/send", postbody, new HttpUtil.HttpCallback() {
			@Override
			public void onSuccess(int resultcode, String content) {
				if(resultcode == 1){
					if(content != null){
						final int TYPE_SENDMESSAGE = 3;
						Message message = new Message();
						// Joins the reply and the client id into one array string, e.g. content
						// {"a":1} and client id 42 give [{"a":1},{"clientid" :42}], so the
						// receiver can match the reply to its own message.
						message.obj = "["+content+",{\"clientid\" :"+myMessage.getMsgbody().getClientId()+"}]";
						message.what = 1;
						message.arg1 = TYPE_SENDMESSAGE;
						handler.sendMessage(message);
					}
				}else{
					CommonUtil.sendObjectMessage(handler, content);
				}
			}
			@Override
			public void onFailure(Exception exception) {
				CommonUtil.sendObjectMessage(handler, "当前网络不可用，请重试！");
			}
		});
	}

	/**
	 * The timer starts before the post, so a message still in the sending state after five seconds
	 * reaches the handler as what 1313, whatever the post does.
	 */
	public static void sendmessage(final String groupid, final Handler handler, String segmentId, final ChatMessage chatMessage,String sessionid) {

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if(chatMessage.getChatmessagetype() == Chatmessagetype.sending){
					Message msg = new Message();
					msg.what = 1313;
					msg.obj = chatMessage;
					handler.sendMessage(msg);
				}
			}
		}).start();
		MessageBody msgbody = new MessageBody(MessageType.TEXT,chatMessage.getContent(),chatMessage.getClientid());
		MyMessage myMessage = MyMessage.buildMessage(TIMManager.getInstance().getLoginUser(), groupid, ToType.GROUP, msgbody);
		sendMSG(myMessage, handler,segmentId,sessionid);

	}

	public Chatmessagetype getChatmessagetype() {
		return chatmessagetype;
	}

	public long getClientid() {
		return clientid;
	}
	public String getContent() {
		return content;
	}
	public int getContenttype() {
		return contenttype;
	}
	public User getUser() {
		return user;
	}
	/**
	 * Matches on user and client id; the argument's user must be non-null, because it is
	 * dereferenced first.
	 */
	public boolean isequals(ChatMessage chatMessage){
		if(chatMessage.getUser().isequals(this.getUser())&&chatMessage.getClientid()==this.getClientid()){
			return true;
		}else{
			return false;
		}
	}

	public void setChatmessagetype(Chatmessagetype chatmessagetype) {
		this.chatmessagetype = chatmessagetype;
	}

	public void setClientid(long clientid) {
		this.clientid = clientid;
	}


	public void setContent(String content) {
		this.content = content;
	}

	public void setContenttype(int contenttype) {
		this.contenttype = contenttype;
	}

	public void setUser(User user) {
		this.user = user;
	}
}
