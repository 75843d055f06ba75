/*
 * Runs the teacher's side of a live lesson: it reads the lesson and user from the launching
 * intent, fetches a push address, then starts the camera stream, logs into the IM group chat and
 * starts two background loops. Network callbacks and both loops post Message objects to the one
 * handler, whose switch does most UI updates. chatMessages is shared by the chat popup's adapter,
 * the IM callbacks and the send-result handling, while topMessages feeds the banner that each
 * heartbeat tick refreshes. The lifecycle methods pause and resume the stream and loops through
 * pushStopped, onlineCountThread and heartbeatThread, and the error dialog's retry tears
 * everything down and calls loadLesson again.
 */
package com.zenvavio.shixunlive.activity.live;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvavio.shixunlive.R;
import com.zenvavio.shixunlive.adapter.ChatAdapter;
import com.zenvavio.shixunlive.adapter.GiftAdapter;
import com.zenvavio.shixunlive.adapter.UserAdapter;
import com.zenvavio.shixunlive.activity.BaseActivity;
import com.zenvavio.shixunlive.activity.LoginActivity;
import com.zenvavio.shixunlive.util.CommonUtil;
import com.zenvavio.shixunlive.util.HttpUtil;
import com.zenvavio.shixunlive.util.JsonUtil;
import com.zenvavio.shixunlive.util.PermissionUtil;
import com.zenvavio.shixunlive.util.ScreenUtil;
import com.zenvavio.shixunlive.util.WaitWindow;
import com.zenvavio.shixunlive.entity.ChatMessage;
import com.zenvavio.shixunlive.entity.Gift;
import com.zenvavio.shixunlive.entity.Lesson;
import com.zenvavio.shixunlive.entity.MessageBody;
import com.zenvavio.shixunlive.entity.MessageType;
import com.zenvavio.shixunlive.entity.MyMessage;
import com.zenvavio.shixunlive.entity.ServerMessage;
import com.zenvavio.shixunlive.entity.ToType;
import com.zenvavio.shixunlive.entity.User;
import com.zenvavio.shixunlive.view.FocusPopupWindow;
import com.tencent.TIMCallBack;
import com.tencent.TIMConversation;
import com.tencent.TIMCustomElem;
import com.tencent.TIMElem;
import com.tencent.TIMElemType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;
import com.tencent.TIMUser;
import com.tencent.TIMValueCallBack;
import com.tencent.rtmp.ITXLivePushListener;
import com.tencent.rtmp.TXLivePushConfig;
import com.tencent.rtmp.TXLivePusher;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity for the streaming teacher; it is its own click listener for toolbar and chat-bar views
 * and its own TXLivePusher event listener, so onClick and onPushEvent below receive those
 * callbacks.
 */
public class PushActivity extends BaseActivity implements View.OnClickListener, ITXLivePushListener {
	//ListView控件，用于在聊天窗口显示消息历史
	private ListView chatList;

	//用于显示观众列表
	private UserAdapter audienceAdapter;

	//用于显示消息历史列表
	private ChatAdapter chatAdapter;
	/**
	 * Kept so the network-error case in the handler can see whether a dialog is already showing
	 * and not stack a second one.
	 */
	private AlertDialog errorDialog;
	private RadioButton lowRadio;
	private RadioButton highRadio;
	private RadioButton maxRadio;
	/**
	 * Both are created in startPush; setVideoQuality edits the same pushConfig and hands it back
	 * to the pusher, and the settings switches call the pusher directly.
	 */
	private TXLivePusher pusher;
	private TXLivePushConfig pushConfig;
	private TXCloudVideoView videoView;
	/**
	 * Set from courseSegment.tximGroupidDiscuss in the enter result; history loading matches
	 * conversation peers against it and handleChatMessage drops any message whose "to" differs.
	 */
	private String chatGroupId;
	/**
	 * Every handler message except a heartbeat tick dismisses this window, so any result or toast
	 * closes the spinner.
	 */
	private WaitWindow loadingDialog;

	//用来标识是否已切换摄像头
	private boolean cameraSwitched;
	/**
	 * Mirrored into the beauty switch each time the settings popup is rebuilt; initViews resets it
	 * to false.
	 */
	private boolean beautyEnabled;


	//课堂信息
	private Lesson lesson;
	//推流地址
	private String pushUrl;
	//老师信息
	private User user;

	//定时刷新顶部消息的线程
	private HeartbeatThread heartbeatThread;
	//请求在线人数的线程及其任务，换了线程后旧线程结束
	private volatile Thread onlineCountThread;
	/**
	 * Held so onResume can start a fresh thread running the same loop after onStop has ended the
	 * old one.
	 */
	private Runnable onlineCountTask;
	//聊天消息监听
	private TIMMessageListener messageListener;

	//所有控件引用

	private ImageView returnImage;
	private ImageView finishImage;
	private ImageView settingImage;
	private ImageView phoneImage;
	private ImageView shareImage;
	private ImageView messageImage;
	private ImageView sendPictureImage;

	private Button sendButton;

	private LinearLayout peopleLayout;

	private LinearLayout giftLayout;

	private LinearLayout bottomLayout;
	private LinearLayout toolbarLayout2;

	private LinearLayout showLayout;

	private RelativeLayout otherRelative;
	private TextView peopleNumberText;
	private TextView showNameText;
	private TextView showContentText;
	private TextView phoneNumberText;

	private EditText messageEdit;

	//************************** 弹窗 ***********************

	private PopupWindow audiencePopup;

	private PopupWindow settingPopup;

	private PopupWindow helpPopup;

	private PopupWindow coverTypePopup;

	private PopupWindow chatPopup;


	/**
	 * Refilled by initAudienceWindow each time the audience popup is built.
	 */
	private List<User> audienceUsers = new ArrayList<User>();
	/**
	 * Cleared and refilled by fetchGifts before the gift popup is built from it.
	 */
	private List<Gift> gifts = new ArrayList<Gift>();

	//最新的几条聊天消息，用于在页面顶部显示
	private List<ChatMessage> topMessages = new ArrayList<ChatMessage>();

	//聊天消息的历史
	private List<ChatMessage> chatMessages = new ArrayList<ChatMessage>();

	//标记聊天窗口是否已经显示
	private boolean chatWindowShown = false;

	/**
	 * Copied from the lesson in loadLesson; appended to pushUrlApi and to the gift-list query.
	 */
	String segmentId = "";

	/**
	 * The segment id is concatenated directly onto this query string.
	 */
	String pushUrlApi = "https://api.livecourse.example/app/portal/course/recording/get_push_url?segmentId=";

	/**
	 * Holds the number with dashes removed, as used by the dial intent in the help popup.
	 */
	private String servicePhone = "";

	/**
	 * Set by onStop and onDestroy, cleared by onResume; the online-count loop exits once it is
	 * true.
	 */
	private boolean pushStopped = false;

	/**
	 * Changed only after the server confirms a silence or release, and read when the settings
	 * popup restores its switch.
	 */
	private boolean allSpeakBanned = false;

	/**
	 * One of the codes 66, 88 or 77 understood by setVideoQuality; the settings popup reads it
	 * back to pick which radio button is checked.
	 */
	private int videoQuality = 66;

	/**
	 * msg.what codes for the handler; msgWhatHttpResult carries its sub-kind in arg1, using the
	 * enter, chat and upload codes.
	 */
	private final int msgWhatHttpResult = 1;
	private final int msgWhatToast = 2;
	private final int msgWhatChatResult = 3;
	private final int msgWhatEnterResult = 4;
	private final int msgWhatRefreshGifts = 5;
	private final int msgWhatUploadResult = 6;
	private final int msgWhatUnused = 8;
	private final int msgWhatFinish = 99;

	//***************************************************************************************
	//                                         自定义消息码，范围1800-1900
	//***************************************************************************************
	private final int msgWhatNetworkError = 1857;
	private final int msgWhatDelay = 1858;
	private final int msgWhatHeartbeat = 1859;
	private final int msgWhatServicePhone = 1856;
	private final int msgWhatFetchOnlineCount = 1849;
	private final int msgWhatShowOnlineCount = 1848;
	private final int msgWhatSilentAll = 1847;
	private final int msgWhatReleaseAll = 1846;
	/**
	 * 用来处理所有消息
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {

			// Heartbeat ticks arrive every 5 seconds, so they are excluded here; otherwise the
			// loading window would vanish before the awaited result arrived.
			if (loadingDialog != null && msg.what != msgWhatHeartbeat) {
				loadingDialog.dismiss();
			}

			switch (msg.what) {
				case msgWhatToast:
					Toast.makeText(PushActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
					break;

				case msgWhatHttpResult:
					// arg1 tells which request produced the body: the enter and chat results are
					// parsed by handleHttpResult, an upload result goes to sendImageMessage.
					if (msg.arg1 == msgWhatEnterResult) {
						handleHttpResult(msg.obj.toString(), msgWhatEnterResult);
					} else if (msg.arg1 == msgWhatChatResult) {
						handleHttpResult(msg.obj.toString(), msgWhatChatResult);
					} else if (msg.arg1 == msgWhatUploadResult) {
						sendImageMessage(msg.obj.toString());
					} else if (msg.arg1 == msgWhatUnused) {

					}
					break;

				case msgWhatRefreshGifts:

					showGiftWindow();
					break;

				// Result of the step-2 "complete" request: the body is parsed, FinishActivity
				// opens and this activity finishes, after which onDestroy stops the stream and
				// logs out of IM.
				case msgWhatFinish:
					handleHttpResult(msg.obj.toString(), msgWhatFinish);
					Intent intent = new Intent(PushActivity.this, FinishActivity.class);
					startActivity(intent);
					finish();
					break;

				//***************************************************************************************
				//                                         以下为自定义消息
				//***************************************************************************************
				case msgWhatHeartbeat:
					refreshTopMessage();
					break;
				// Several failures can arrive in a row; only the first opens a dialog while it is
				// still showing.
				case msgWhatNetworkError:
					if (errorDialog == null || !errorDialog.isShowing()) {
						showErrorDialog("当前网络不可用，重新连接失败");
					}
					break;

				//耗时操作，延时1秒

				case msgWhatDelay:
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					break;

				case msgWhatServicePhone:
					updateServicePhone(msg.obj.toString());
					break;
				case msgWhatReleaseAll:
					handleAllBanSpeak(msg.obj.toString(), false);
					break;
				case msgWhatSilentAll:
					handleAllBanSpeak(msg.obj.toString(), true);
					break;
				case msgWhatShowOnlineCount:
					updateOnlineNumber(msg.obj.toString());
					break;
				case msgWhatFetchOnlineCount:
					fetchOnlineCount();
					break;
				// msg.obj is a ChatMessage; every entry equal to it, scanned from newest to oldest
				// without stopping, is marked failed so the chat list can offer a resend.
				case 1313:
					ChatMessage m1 = (ChatMessage) msg.obj;
					for (int i = chatMessages.size() - 1; i >= 0; i--) {
						if (m1.equals(chatMessages.get(i))) {
							chatMessages.get(i).setChatmessagetype(ChatMessage.Chatmessagetype.failed);
							if (chatAdapter != null) {
								chatAdapter.notifyDataSetChanged();
							}
						}
					}
					break;
				// Finishes this screen and opens LoginActivity after a toast.
				case 2181:
					Toast.makeText(PushActivity.this, "登录失败，请重新登录", Toast.LENGTH_SHORT).show();
					finish();
					startActivity(new Intent(PushActivity.this, LoginActivity.class));
					break;
			}
			// Returning false lets Handler fall through to its own handleMessage, which does
			// nothing for a plain Handler.
			return false;
		}
	});

	/**
	 * 显示停止直播对话框
	 */
	private void showStopLiveDialog(int step) {
		// Two-step confirmation: step 1 asks and its confirm reopens the dialog as step 2 with red
		// warning text; only step 2's confirm sends the completion request. Any other step shows
		// the layout's default text and a confirm button with no listener.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View stopLiveView = LayoutInflater.from(this).inflate(R.layout.dialog_stoplive, null);
		TextView msg = (TextView) stopLiveView.findViewById(R.id.diaglog_stoplive_msg_tv);
		if (step == 1) {
			msg.setText("是否结束本次直播?");
		} else if (step == 2) {
			msg.setText("结束后无法再次直播！");
			msg.setTextColor(getResources().getColor(R.color.red));
		}
		builder.setCustomTitle(stopLiveView);
		final AlertDialog dialog = builder.create();
		dialog.show();

		//取消按钮
		stopLiveView.findViewById(R.id.dialog_stoplive_cancel_bt).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		//确认按钮
		if (step == 1)
			stopLiveView.findViewById(R.id.dialog_stoplive_sure_bt).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					showStopLiveDialog(2);
				}
			});

		if (step == 2)
			stopLiveView.findViewById(R.id.dialog_stoplive_sure_bt).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// Completion uses the lesson's ready segment id; only status 1 forwards the
					// body as msgWhatFinish, other statuses do nothing, and a failure opens the
					// network-error dialog whose retry reloads the lesson.
					HttpUtil.post(HttpUtil.newRequest(PushActivity.this, handler, 0),
							"https://api.livecourse.example/app/portal/course/recording/complete?segmentId=" + lesson.getReadyLiveSegmentId(), null, new HttpUtil.HttpCallback() {
								@Override
								public void onSuccess(int status, String response) {
									if (status == 1) {
										Message message = new Message();
										message.what = msgWhatFinish;
										message.obj = response;
										handler.sendMessage(message);
									}
								}

								@Override
								public void onFailure(Exception exception) {
									Message message = new Message();
									message.what = msgWhatNetworkError;
									message.obj = "当前网络不可用，请重试";
									handler.sendMessage(message);
								}
							});
				}
			});
	}

	/**
	 * 上传图片
	 */
	private void uploadImage(Uri imagePath) {
		// The loading window is shown over otherRelative before the request and closes on whatever
		// handler message comes next.
		CommonUtil.requestStoragePermission(PushActivity.this);
		loadingDialog = new WaitWindow(PushActivity.this);
		loadingDialog.toggle(otherRelative);
		// A compressed copy of the picked image is uploaded; status 1 with a body goes to
		// sendImageMessage through arg1, other statuses toast the raw response text.
		HttpUtil.upload(HttpUtil.newRequest(PushActivity.this, handler, 0),
				"https://api.livecourse.example/app/base/upload/upload_image", PushActivity.this, CommonUtil.saveCompressedPicture(PushActivity.this, imagePath), new HttpUtil.HttpCallback() {
					@Override
					public void onSuccess(int status, String response) {
						if (status == 1) {
							if (response != null) {
								Message message = new Message();
								message.obj = response;
								message.what = msgWhatHttpResult;
								message.arg1 = msgWhatUploadResult;
								handler.sendMessage(message);
							}
						} else {
							Message message = new Message();
							message.obj = response;
							message.what = msgWhatToast;
							handler.sendMessage(message);
						}
					}

					@Override
					public void onFailure(Exception exception) {
						exception.printStackTrace();
						CommonUtil.sendMessage(handler, "上传图片失败，请检查网络", 0, 0, msgWhatToast);
					}
				});
	}

	//显示弹窗
	private void showPopupWindow(PopupWindow popupWindow, View view) {
		// All side popups open from the right edge of the window anchored to the tapped view.
		popupWindow.showAtLocation(view, Gravity.RIGHT, 0, 0);
	}

	/**
	 * 在聊天窗口中添加一条消息
	 */
	private void addChatMessage(ChatMessage message, boolean fromHistory) {
		// Duplicate check: a message that isequals an existing entry is dropped, and if that entry
		// is still marked sending it becomes finished, so a message already in the list settles
		// its state instead of appearing twice.
		for (int i = 0; i < chatMessages.size(); i++) {
			if (message.isequals(chatMessages.get(i))) {
				if (chatMessages.get(i).getChatmessagetype() == ChatMessage.Chatmessagetype.sending) {
					chatMessages.get(i).setChatmessagetype(ChatMessage.Chatmessagetype.finished);
				}
				return;
			}
		}
		// Only live messages feed the banner, and the queue stops taking new ones at 10 until
		// refreshTopMessage drains it one per tick.
		message.setChatmessagetype(ChatMessage.Chatmessagetype.finished);
		chatMessages.add(message);
		if (!fromHistory) {
			if (topMessages.size() < 10)
				topMessages.add(message);
		}
		// The adapter is refreshed only while the chat popup is open; initChatWindow refreshes it
		// again when the popup is built, so messages added while it is closed still appear.
		if (chatPopup != null && chatPopup.isShowing() && chatAdapter != null) {
			chatAdapter.notifyDataSetChanged();
			chatList.setSelection(chatMessages.size());
			chatList.smoothScrollToPosition(chatList.getCount() - 1);
		}
	}


	/**
	 * Initialises the IM SDK and logs in with the given id, signature and app id; history loading
	 * waits for login success, while the live listener is registered right away regardless of the
	 * login outcome.
	 */
	private void loginIm(String myUserId, String mySig, int tencentSdkAppID) {
		TIMManager.getInstance().init(this);
		TIMUser user = new TIMUser();
		user.setIdentifier(myUserId);

		TIMManager.getInstance().login(tencentSdkAppID, user, mySig, new TIMCallBack() {

			// On failure two system entries are added to chatMessages without notifying the
			// adapter; they show the next time the chat list is refreshed.
			@Override
			public void onError(int code, String desc) {
				System.out.println("login failed = ======");
				User user = new User("系统信息");
				System.out.println("code = " + code + "\ndesc == " + desc);
				ChatMessage message1 = new ChatMessage(user, "用户登录失败", ChatMessage.TEXT);
				message1.setClientid(System.currentTimeMillis());
				chatMessages.add(message1);
				ChatMessage message2 = new ChatMessage(user, "login failed. code: " + code + " errmsg: " + desc, ChatMessage.TEXT);
				System.out.println("login failed. code: " + code + " errmsg: " + desc);
				message2.setClientid(System.currentTimeMillis());
				chatMessages.add(message2);
			}

			@Override
			public void onSuccess() {
				System.out.println("------succeed");
				System.out.println("tximGroupidDiscuss = " + chatGroupId);
				// Walks every conversation the SDK holds and loads history only from the one whose
				// peer equals chatGroupId.
				long discussCount = TIMManager.getInstance().getConversationCount();
				for (int i = 0; i < discussCount; i++) {
					TIMConversation conversation = TIMManager.getInstance().getConversationByIndex(i);
					System.out.println("conversation.getPeer() = " + conversation.getPeer());
					if (conversation.getPeer().equals(chatGroupId)) {
						// Asks for up to 20 stored messages; each custom element is parsed with
						// fromHistory true, so history fills the chat list but never the banner
						// queue.
						conversation.getMessage(20, null, new TIMValueCallBack<List<TIMMessage>>() {
							//获取消息成功
							@Override
							public void onSuccess(List<TIMMessage> result) {
								//遍历取得的消息
								for (int i = result.size() - 1; i >= 0; i--) {
									TIMMessage msg = result.get(i);
									for (int j = 0; j < msg.getElementCount(); j++) {
										TIMElem elem = msg.getElement(j);
										TIMElemType elemType = elem.getType();
										if (elemType == TIMElemType.Custom) {
											String string = HttpUtil.parseCustomElem((TIMCustomElem) elem);
											System.out.println("msgstr = " + string);
											handleChatMessage(string, true);
										}
									}
								}
							}

							@Override
							public void onError(int code, String desc) {
							}
						});
					}
				}
			}
		});

		// Kept in messageListener so the retry path and onDestroy can remove exactly this
		// listener.
		TIMManager.getInstance().addMessageListener(messageListener = new TIMMessageListener() {
			@Override
			public boolean onNewMessages(List<TIMMessage> list) {
				for (int i = 0; i < list.size(); i++) {
					TIMMessage msg = list.get(i);
					for (int j = 0; j < msg.getElementCount(); j++) {
						TIMElem elem = msg.getElement(j);
						TIMElemType elemType = elem.getType();
						// Only custom elements are handled; text and image elements are skipped
						// because chat content travels as custom JSON read by handleChatMessage.
						if (elemType == TIMElemType.Text) {
						} else if (elemType == TIMElemType.Image) {
						} else if (elemType == TIMElemType.Custom) {
							String string = HttpUtil.parseCustomElem((TIMCustomElem) elem);
							handleChatMessage(string, false);
						}
					}
				}
				return true;
			}
		});
	}


	//设置课程禁言
	private void setSegmentSilent(final boolean silent) {
		// The segment id goes as the request's parameter string; silent picks the silence
		// endpoint, false the release one. On status 1 the body is routed to the matching handler
		// code, which sets allSpeakBanned.
		String urlParams = "segmentId="+lesson.getReadyLiveSegmentId();
		String url = "";
		if (silent) {
			url = "https://api.livecourse.example/app/portal/course/recording/silentSegment";
		}else {
			url = "https://api.livecourse.example/app/portal/course/recording/releaseSegment";
		}
		HttpUtil.post(HttpUtil.newRequest(PushActivity.this, handler, 0),
				url, urlParams, new HttpUtil.HttpCallback() {
					@Override
					public void onSuccess(int status, String response) {
						if (status == 1) {
							if (silent) {
								CommonUtil.sendMessage(handler, response, 0, 0, msgWhatSilentAll);
							} else {
								CommonUtil.sendMessage(handler, response, 0, 0, msgWhatReleaseAll);
							}
						} else {
							CommonUtil.sendObjectMessage(handler, response);
						}
					}

					@Override
					public void onFailure(Exception exception) {
						CommonUtil.sendObjectMessage(handler, "当前网络不可用，请重试！");
					}
				});
	}

	/**
	 * 设置视频质量
	 */
	private void setVideoQuality(int quality) {
		// Maps a quality code to resolution index, frame rate and bitrate; for example 88 gives
		// resolution 1, 20 fps and bitrate 1000. An unknown code leaves pushConfig as it was, but
		// it is still re-applied.
		if (quality == 66) {
			pushConfig.setVideoResolution(0);
			pushConfig.setVideoFPS(20);
			pushConfig.setVideoBitrate(800);
		} else if (quality == 88) {
			pushConfig.setVideoResolution(1);
			pushConfig.setVideoFPS(20);
			pushConfig.setVideoBitrate(1000);
		} else if (quality == 77) {
			pushConfig.setVideoResolution(2);
			pushConfig.setVideoFPS(20);
			pushConfig.setVideoBitrate(1500);
		}
		//重新传入参数来设置属性
		pusher.setConfig(pushConfig);
	}

	//更新在线人数
	private void updateOnlineNumber(String string){
		// Reads the usual errorCode/msg/data envelope; optInt returns 0 when errorCode is absent,
		// so a body without it is treated as success and its data text is shown as the count.
		try {
			JSONObject json = new JSONObject(string);
			int errorCode = json.optInt("errorCode");
			String msg = json.optString("msg");
			String result = json.optString("data");
			if (errorCode == 0) {
				peopleNumberText.setText(result);
			} else {
				Toast.makeText(PushActivity.this, msg, Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(PushActivity.this, "当前网络不可用，请重试！", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The flag changes only on errorCode 0; the server reply meaning the segment was not silenced
	 * is not toasted, since initViews sends a release on every entry and would otherwise toast it
	 * each time.
	 */
	private void handleAllBanSpeak(String json,boolean ban) {
		try {
			ServerMessage result = JsonUtil.fromJson(json,ServerMessage.class);
			if (result.getErrorCode() == 0) {
				allSpeakBanned = ban;
				if (ban) {
					Toast.makeText(PushActivity.this, "全体禁言!", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(PushActivity.this, "解除全体禁言", Toast.LENGTH_SHORT).show();
				}
			}else {
				if (!result.getMsg().equals("该课程小节未被禁言")) {
					Toast.makeText(PushActivity.this, result.getMsg(), Toast.LENGTH_SHORT).show();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * phoneNumberText is null until the help popup has been built, so only the stored number is
	 * updated then; for example "12-34" is shown as is and stored as "1234".
	 */
	private void updateServicePhone(String string) {
		try {
			JSONObject json = new JSONObject(string);
			int errorCode = json.optInt("errorCode");
			String msg = json.optString("msg");
			String result = json.optString("data");
			if (errorCode == 0) {
				if (phoneNumberText != null) {
					phoneNumberText.setText(result);
				}
				servicePhone = result.replaceAll("-", "");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void sendImageMessage(String json) {
		System.out.println("img s = " + json);
		// The upload body arrives as a quoted, escaped JSON string: every backslash is removed,
		// then the first and last characters (the wrapping quotes) are cut; for example a body
		// "{\"a\":1}" in quotes becomes {"a":1}. Backslashes inside the image URL are removed too.
		String unescaped = json.replace("\\", "");
		unescaped = unescaped.substring(1, unescaped.length() - 1);
		unescaped = unescaped.replace("\\", "");
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(unescaped);
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(PushActivity.this, "上传图片失败", Toast.LENGTH_SHORT).show();
			return;
		}
		String errorCode = jsonObject.optString("errorCode");
		String msg = jsonObject.optString("msg");
		String url = jsonObject.optString("data");
		if (!errorCode.equals("0")) {
			Toast.makeText(PushActivity.this, msg, Toast.LENGTH_SHORT).show();
			return;
		}
		// The same timestamp is the message body time and the entry's client id, which the
		// chat-result branch of handleHttpResult uses to find this entry again.
		Long tsLong = System.currentTimeMillis();
		MessageBody messageBody = new MessageBody(MessageType.IMAGE, url, tsLong);
		MyMessage sendMessage = MyMessage.buildMessage(TIMManager.getInstance().getLoginUser(), chatGroupId, ToType.GROUP, messageBody);
		ChatMessage chatMessage = new ChatMessage(user, url, ChatMessage.IMAGE);
		chatMessage.setClientid(tsLong);
		chatMessages.add(chatMessage);
		if (chatAdapter != null) {
			chatAdapter.notifyDataSetChanged();
		}
		// The entry is added before sending so it shows at once; its final state comes from the
		// later chat result or a 1313 message.
		ChatMessage.sendMSG(sendMessage, handler, lesson.getReadyLiveSegmentId(), HttpUtil.newRequest(PushActivity.this, handler, 0));
	}

	/**
	 * 开始推流
	 *
	 * @param pushUrl
	 */
	private void startPush(String pushUrl) {
		// Configures auto-adjusted bitrate between 800 and 1200 starting at 1000, resolution 0 and
		// 20 fps, applies it, starts pushing to the given address, then attaches the camera
		// preview and this activity as the event listener.
		PermissionUtil.requestPermissions(this);

		pusher = new TXLivePusher(this);
		pushConfig = new TXLivePushConfig();
		pushConfig.setVideoResolution(0);//设置分辨率
		pushConfig.setAutoAdjustBitrate(true);//设置自动调节码率
		pushConfig.setMaxVideoBitrate(1200);    //设置最大码率
		pushConfig.setMinVideoBitrate(800);     //设置最小码率
		pushConfig.setVideoBitrate(1000);      //设置默认码率
		pushConfig.setVideoFPS(20);       //设置帧数
		BitmapFactory.decodeResource(getResources(), R.drawable.stoppush);

		pusher.setConfig(pushConfig);
		pusher.startPusher(pushUrl);
		videoView = (TXCloudVideoView) findViewById(R.id.video_view);
		pusher.startCameraPreview(videoView);      //设置摄像头预览
		pusher.setPushListener(this);           //设置推流回调助手
		videoView.setVisibility(View.VISIBLE);

		//每20秒请求一次在线人数，开始的约3分钟每隔5秒请求一次
		(onlineCountThread = new Thread(onlineCountTask = new Runnable() {
			@Override
			public void run() {
				//用来计算执行时间
				int count=36;
				int delay = 5000;
				// The loop also ends once onlineCountThread points to another thread, so replacing
				// the field retires an old loop when it next wakes.
				while (!pushStopped && Thread.currentThread() == onlineCountThread){
					if(count>1 && delay == 5000){
						count--;
					}else {
						//约3分钟后delay改为20秒
						delay = 20000;
					}

					// The request is not made on this thread; the handler runs fetchOnlineCount on
					// its own thread.
					handler.sendEmptyMessage(msgWhatFetchOnlineCount);
					try {
						Thread.sleep(delay);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		})).start();

	}

	//获取在线人数
	private void fetchOnlineCount(){
		// Status 1 sends the body on as msgWhatShowOnlineCount for updateOnlineNumber; any other
		// status or a failure becomes a toast.
		String url = "https://api.livecourse.example/app/portal/course/recording/get_online_count?segmentId="+lesson.getReadyLiveSegmentId();
		HttpUtil.get(HttpUtil.newRequest(PushActivity.this, handler, 0),
				url, new HttpUtil.HttpCallback() {
					@Override
					public void onSuccess(int status, String response) {
						if(status==1){
							CommonUtil.sendMessage(handler, response, 0, 0, msgWhatShowOnlineCount);
						}else{
							CommonUtil.sendMessage(handler, response, 0, 0, msgWhatToast);
						}
					}
					@Override
					public void onFailure(Exception exception) {
						CommonUtil.sendMessage(handler, "当前网络不可用，请重试！", 0, 0, msgWhatToast);
					}
				});
	}

	/**
	 * 当连接失败时，显示该对话框提示重新连接或者直接退出
	 *
	 * @param msg
	 */
	private void showErrorDialog(String msg) {
		// Used for push and network failures; the retry button shows a loading window, stops the
		// stream, the heartbeat and the IM listener, then runs loadLesson again, which rebinds
		// views and requests a new push address.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("温馨提示");
		builder.setMessage(msg);
		builder.setPositiveButton("重试", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				loadingDialog = new WaitWindow(PushActivity.this).toggle(toolbarLayout2);
				//释放之前的推流、顶部消息线程和聊天监听
				stopPush();
				if (heartbeatThread != null) {
					heartbeatThread.stopHeartbeat();
				}
				TIMManager.getInstance().removeMessageListener(messageListener);
				//重新请求推流地址
				loadLesson();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		errorDialog = builder.create();
		// Touching outside does not close it, so the user must choose retry or cancel; cancel
		// leaves the stream as it is.
		errorDialog.setCanceledOnTouchOutside(false);
		errorDialog.show();
	}

	//获取课堂客服电话
	private void fetchServicePhone() {
		// Status 1 forwards the body to updateServicePhone; other statuses are turned into text by
		// CommonUtil.getErrorMessage and toasted.
		HttpUtil.get(HttpUtil.newRequest(PushActivity.this, handler, 0),
				"https://api.livecourse.example/app/portal/about/get_service_phone", new HttpUtil.HttpCallback() {
					@Override
					public void onSuccess(int status, String response) {
						if (status == 1) {
							CommonUtil.sendMessage(handler, response, 0, 0, msgWhatServicePhone);
						} else {
							CommonUtil.sendMessage(handler, CommonUtil.getErrorMessage(status), 0, 0, msgWhatToast);
						}
					}

					@Override
					public void onFailure(Exception exception) {
						CommonUtil.sendMessage(handler, "当前网络不可用，请重试！", 0, 0, msgWhatToast);
					}
				});
	}

	//加载课堂信息
	private void loadLesson() {
		// Lesson and user come from the "classroom" and "user" intent extras; with no lesson
		// nothing else runs, so no views are bound and no stream starts.
		lesson = (Lesson) getIntent().getSerializableExtra("classroom");
		user = (User) getIntent().getSerializableExtra("user");
		if (lesson != null) {
			initViews();
			segmentId = lesson.getReadyLiveSegmentId();

			//如果是邀约课程，则直播结束按钮隐藏
			if (lesson.isinvite()){
				finishImage.setVisibility(View.GONE);
			}

			// A status-1 body goes to handleHttpResult as the enter result, which starts IM, the
			// stream and the heartbeat.
			HttpUtil.get(HttpUtil.newRequest(PushActivity.this, handler, 0),
					pushUrlApi + segmentId, new HttpUtil.HttpCallback() {
						@Override
						public void onSuccess(int status, String response) {
							if (status == 1) {
								if (response != null) {
									Message message = new Message();
									message.obj = response;
									message.what = msgWhatHttpResult;
									message.arg1 = msgWhatEnterResult;
									handler.sendMessage(message);
								}
							} else {
								Message message = new Message();
								message.obj = CommonUtil.getErrorMessage(status);
								message.what = msgWhatToast;
								handler.sendMessage(message);
							}
						}

						@Override
						public void onFailure(Exception exception) {
							// A failure waits one second on the callback's thread before opening
							// the network-error dialog.
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							Message message = new Message();
							message.what = msgWhatNetworkError;
							message.obj = "当前网络不可用，请重试";
							handler.sendMessage(message);
						}
					});
		}
	}

	/**
	 * 停止推流
	 */
	private void stopPush() {
		// Does nothing before startPush has created the pusher; the listener is cleared before
		// stopPusher, so events raised while stopping don't reach onPushEvent.
		if (pusher != null) {
			pusher.stopCameraPreview(true);
			pusher.setPushListener(null);
			pusher.stopPusher();
			videoView.setVisibility(View.GONE);
		}
	}

	/**
	 * 切换工具栏的显示
	 */
	private void toggleBottomBars() {
		// The toolbar's visibility decides the direction. Hiding animates both bars out and sets
		// GONE only when each animation ends; showing sets them VISIBLE at once. otherRelative is
		// clickable only while the bars are hidden, so a tap on it brings them back through
		// onClick.
		if (toolbarLayout2.getVisibility() == View.VISIBLE) {
			Animation animationBottom = AnimationUtils.loadAnimation(this, R.anim.out_uptodown);
			animationBottom.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					bottomLayout.setVisibility(View.GONE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}
			});
			bottomLayout.startAnimation(animationBottom);

			Animation animationToolBar = AnimationUtils.loadAnimation(this, R.anim.out_downtoup);
			animationToolBar.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					toolbarLayout2.setVisibility(View.GONE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}
			});
			toolbarLayout2.startAnimation(animationToolBar);
			otherRelative.setClickable(true);
		} else {
			Animation animationBottom = AnimationUtils.loadAnimation(this, R.anim.in_downtoup);
			bottomLayout.startAnimation(animationBottom);
			bottomLayout.setVisibility(View.VISIBLE);

			Animation animationToolBar = AnimationUtils.loadAnimation(this, R.anim.in_uptodown);
			toolbarLayout2.startAnimation(animationToolBar);
			toolbarLayout2.setVisibility(View.VISIBLE);

			otherRelative.setClickable(false);
		}

	}

	private void fetchGifts() {
		System.out.println("getgift =================");
		//从网络获得礼物列表
		String url = "https://api.livecourse.example/app/portal/order/giftlist/list_course_segment?segmentId=" + segmentId;
		HttpUtil.get(HttpUtil.newRequest(PushActivity.this, handler, 0),
				url, new HttpUtil.HttpCallback() {
					@Override
					public void onSuccess(int status, String response) {
						System.out.println("response = " + response);
						if (status == 1) {
							try {
								JSONObject json = new JSONObject(response);
								String errorCode = json.optString("errorCode");
								String msg = json.optString("msg");
								String datajson = json.optString("data");
								if (!errorCode.equals("0")) {
									Toast.makeText(PushActivity.this, msg, Toast.LENGTH_SHORT).show();
								} else {
									JSONObject dataJson = new JSONObject(datajson);
									JSONArray array = dataJson.getJSONArray("rows");
									// gifts is cleared first so a refetch replaces the list; each
									// row becomes a Gift from userName, amount and headerImg, and
									// the refresh message is posted even for an empty list so the
									// "no gift" text can show.
									gifts.clear();
									if (array.length() > 0) {
										for (int i = 0; i < array.length(); i++) {
											JSONObject giftJson = (JSONObject) array.get(i);
											String name = giftJson.optString("userName");
											String amount = giftJson.optString("amount");
											String headerImg = giftJson.optString("headerImg");
											Gift giftitem = new Gift(name,amount,headerImg);
											gifts.add(giftitem);
										}
									}
									handler.sendEmptyMessage(msgWhatRefreshGifts);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onFailure(Exception exception) {
						exception.printStackTrace();
					}
				});
	}

	//显示礼物窗口
	private void showGiftWindow() {
		// The popup is rebuilt on every open so it reflects the latest gifts list; its position is
		// offset from giftLayout's screen position by the popup's height and the layout's height.
		// The window is dimmed to 0.7 and the dismiss listener restores it.
		System.out.println("show------------------");
		initGiftWindow();
		int[] position = new int[2];
		giftLayout.getLocationOnScreen(position);
		giftPopup.showAtLocation(giftLayout, Gravity.NO_GRAVITY, position[0], position[1] - giftPopup.getHeight() + giftLayout.getHeight());
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 0.7f;
		getWindow().setAttributes(lp);
	}

	private FocusPopupWindow giftPopup;

	private View giftView;
	private ListView giftList;
	private GiftAdapter giftAdapter;

	private void initGiftWindow() {
		giftView = getLayoutInflater().inflate(R.layout.window_gift, null, false);
		TextView nogiftmsg = (TextView) giftView.findViewById(R.id.window_gift_nogift_tv);
		giftList = (ListView) giftView.findViewById(R.id.window_gift_lv);
		giftAdapter = new GiftAdapter(PushActivity.this, R.layout.item_gift, gifts);
		giftList.setAdapter(giftAdapter);

		// More than 5 gifts fixes the list height at 200 dp turned into pixels; with density 2.0
		// that is 200 × 2.0 + 0.5 = 400.5, cut to 400. One to five gifts keep the natural height
		// and zero shows the empty text.
		if (gifts.size() > 5) {
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) giftList.getLayoutParams();
			final float scale = getResources().getDisplayMetrics().density;
			layoutParams.height = (int) (200 * scale + 0.5f);
			giftList.setLayoutParams(layoutParams);
			nogiftmsg.setVisibility(View.GONE);
		} else if (gifts.size() == 0) {
			nogiftmsg.setVisibility(View.VISIBLE);
		} else {
			nogiftmsg.setVisibility(View.GONE);
		}
		System.out.println("giftlist.size() = " + gifts.size());
		giftPopup = new FocusPopupWindow(giftView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		giftPopup.setAnimationStyle(R.style.AnimationFade);
		giftPopup.setBackgroundDrawable(new BitmapDrawable());
		giftPopup.setFocusable(true);
		giftPopup.setOutsideTouchable(true);

		// 设置弹窗退出监听器
		giftPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1.0f;
				getWindow().setAttributes(lp);
			}
		});
	}

	/**
	 * Rebuilt on every open, and audienceUsers is cleared and filled with ten locally generated
	 * users, each name being a fixed prefix plus its index 0 to 9.
	 */
	private void initAudienceWindow() {
		audienceView = getLayoutInflater().inflate(R.layout.window_audience, null, false);
		audienceList = (ListView) audienceView.findViewById(R.id.window_people_listview);
		audienceUsers.clear();

		//生成虚拟的观众列表
		for (int i = 0; i < 10; i++) {
			User user1 = new User("小明" + i);
			audienceUsers.add(user1);
		}
		audienceList.setDivider(null);
		audienceAdapter = new UserAdapter(PushActivity.this, R.layout.item_windowpeople, audienceUsers);
		audienceList.setAdapter(audienceAdapter);
		audiencePopup = new PopupWindow(audienceView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		audiencePopup.setAnimationStyle(R.style.RightAnimationFade);
		audiencePopup.setBackgroundDrawable(new BitmapDrawable());
		audiencePopup.setFocusable(true);
		audiencePopup.setOutsideTouchable(true);

		audiencePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1.0f;
				getWindow().setAttributes(lp);
			}
		});
	}

	private View audienceView;
	private ListView audienceList;


	private void initChatWindow() {
		// Built only once, since onClick calls it only while chatPopup is null; the adapter wraps
		// chatMessages itself, so changes to that list appear after notifyDataSetChanged. Items
		// are half the screen width.
		chatWindowShown = true;
		chatView = getLayoutInflater().inflate(R.layout.window_chat, null, false);
		ImageView miss = (ImageView) chatView.findViewById(R.id.window_miss_iv);
		miss.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chatPopup.dismiss();
			}
		});
		chatList = (ListView) chatView.findViewById(R.id.window_chat_lv);
		chatAdapter = new ChatAdapter(PushActivity.this, chatMessages, ScreenUtil.getScreenWidth(this) / 2, true, new ChatAdapter.OnChatItemListener() {
			@Override
			public void onItemClick(View v) {
				// The item view's tag holds its list position; only failed entries are resent,
				// being marked sending first and then passed to ChatMessage.sendmessage.
				int position = (int) v.getTag();
				if (chatMessages.get(position).getChatmessagetype() == ChatMessage.Chatmessagetype.failed) {
					chatMessages.get(position).setChatmessagetype(ChatMessage.Chatmessagetype.sending);
					ChatMessage.sendmessage(chatGroupId, handler, lesson.getReadyLiveSegmentId(), chatMessages.get(position), HttpUtil.newRequest(PushActivity.this, handler, 0));
					chatAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onImageClick(int position, List<String> urllist) {

			}

			@Override
			public void onBanSpeakClick(ChatMessage message) {
				// Only sets the flag on the local user object and redraws; no request is sent from
				// here.
				message.getUser().setBanSpeak(true);
				chatAdapter.notifyDataSetChanged();
			}
		});
		chatList.setAdapter(chatAdapter);
		chatPopup = new PopupWindow(chatView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		chatPopup.setAnimationStyle(R.style.RightAnimationFade);
		chatPopup.setBackgroundDrawable(new BitmapDrawable());
		chatPopup.setFocusable(true);
		chatPopup.setOutsideTouchable(true);

		chatPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1.0f;
				getWindow().setAttributes(lp);
				chatWindowShown = false;
			}
		});
		chatAdapter.notifyDataSetChanged();
		// Jumps to the end so the newest messages are visible when the popup first opens.
		chatList.setSelection(chatAdapter.getCount());

	}

	private View chatView;

	private void initSettingWindow() {
		// Rebuilt on every open, so each control's state is restored from fields: the silence
		// switch from allSpeakBanned, the radios from videoQuality and the two toggles from
		// beautyEnabled and cameraSwitched.
		settingView = getLayoutInflater().inflate(R.layout.window_record_setting, null, false);

		final Switch banSpeakSwitch = (Switch) settingView.findViewById(R.id.window_banspeak_switch);
		banSpeakSwitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The switch already shows its new state when clicked, and that state is what is
				// requested; allSpeakBanned only changes when the server's reply is handled.
				if (!CommonUtil.isFastClick()) {
					setSegmentSilent(banSpeakSwitch.isChecked());
				}
			}
		});
		banSpeakSwitch.setChecked(allSpeakBanned);

		lowRadio = (RadioButton) settingView.findViewById(R.id.window_setting_low);
		highRadio = (RadioButton) settingView.findViewById(R.id.window_setting_high);
		maxRadio = (RadioButton) settingView.findViewById(R.id.window_setting_max);
		highRadio.setChecked(true);

		// The three radios are kept exclusive by hand: each click unchecks the other two, stores
		// its code in videoQuality and applies it to the pusher at once.
		lowRadio.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				highRadio.setChecked(false);
				maxRadio.setChecked(false);
				videoQuality = 66;
				setVideoQuality(66);
			}
		});
		highRadio.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				lowRadio.setChecked(false);
				maxRadio.setChecked(false);
				videoQuality = 88;
				setVideoQuality(88);
			}
		});
		maxRadio.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				lowRadio.setChecked(false);
				highRadio.setChecked(false);
				videoQuality = 77;
				setVideoQuality(77);
			}
		});

		//当设置弹窗重新出现时设置按钮的状态
		if (videoQuality == 88) {
			highRadio.setChecked(true);
			maxRadio.setChecked(false);
			lowRadio.setChecked(false);
		} else if (videoQuality == 66) {
			lowRadio.setChecked(true);
			maxRadio.setChecked(false);
			highRadio.setChecked(false);
		} else if (videoQuality == 77) {
			lowRadio.setChecked(false);
			maxRadio.setChecked(true);
			highRadio.setChecked(false);
		}

		//处理打开、关闭美颜的操作
		Switch beautySwich = (Switch) settingView.findViewById(R.id.window_beauty_switch);
		// setChecked is called before the listener is attached, so restoring the saved state does
		// not fire it.
		beautySwich.setChecked(beautyEnabled);
		beautySwich.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				//取反
				beautyEnabled = !beautyEnabled;
				if (isChecked) {
					// The checked state, not the flag, decides between the fixed filter values and
					// zeros.
					pusher.setBeautyFilter(6, 2);
				} else {
					pusher.setBeautyFilter(0, 0);
				}
			}
		});

		//处理切换摄像头的操作
		Switch cameraSwich = (Switch) settingView.findViewById(R.id.window_cemera_switch);
		// Restored before the listener is attached, so rebuilding the popup never flips the
		// camera; any later change flips it once and toggles the flag.
		cameraSwich.setChecked(cameraSwitched);
		cameraSwich.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				pusher.switchCamera();
				//取反
				cameraSwitched = !cameraSwitched;
			}
		});

		settingPopup = new PopupWindow(settingView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		settingPopup.setAnimationStyle(R.style.RightAnimationFade);
		settingPopup.setBackgroundDrawable(new BitmapDrawable());
		settingPopup.setFocusable(true);
		settingPopup.setOutsideTouchable(true);

		settingPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1.0f;
				getWindow().setAttributes(lp);
			}
		});
	}

	private View settingView;

	private void initHelpWindow() {
		// The number is fetched on every open; the text view first shows the stored number and
		// updateServicePhone replaces it when the reply arrives.
		fetchServicePhone();

		helpView = getLayoutInflater().inflate(R.layout.window_record_help, null, false);
		helpPopup = new PopupWindow(helpView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

		Button helpButton = (Button) helpView.findViewById(R.id.window_help_phone_bt);
		//拨打电话
		helpButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_DIAL opens the dialer with the number filled in; the user still places
				// the call.
				Intent intent = new Intent(Intent.ACTION_DIAL,
						Uri.parse("tel:" + servicePhone));
				startActivity(intent);
				helpPopup.dismiss();
			}
		});

		phoneNumberText = (TextView) helpView.findViewById(R.id.window_help_phonenumber_tv);
		phoneNumberText.setText(servicePhone);
		helpPopup.setAnimationStyle(R.style.RightAnimationFade);
		helpPopup.setBackgroundDrawable(new BitmapDrawable());
		helpPopup.setFocusable(true);
		helpPopup.setOutsideTouchable(true);
		helpPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1.0f;
				getWindow().setAttributes(lp);
			}
		});
	}

	private View helpView;

	/**
	 * setBackground needs API level 16, hence the target annotation; the camera button is hidden,
	 * so this popup offers only gallery pick and cancel.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void initCoverWindow() {
		coverTypeView = getLayoutInflater().inflate(R.layout.window_selectcover_type, null, false);
		Button cemera = (Button) coverTypeView.findViewById(R.id.window_cemera_bt);
		cemera.setVisibility(View.GONE);
		cemera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				coverTypePopup.dismiss();
				takePhoto();
			}
		});
		Button cancel = (Button) coverTypeView.findViewById(R.id.window_cancel_bt);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				coverTypePopup.dismiss();
			}
		});
		Button photo = (Button) coverTypeView.findViewById(R.id.window_photo_bt);
		photo.setBackground(getResources().getDrawable(R.drawable.bottom_bg));
		photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickImageFromGallery();
				coverTypePopup.dismiss();
			}
		});
		final float scale = getResources().getDisplayMetrics().density;
		coverTypePopup = new PopupWindow(coverTypeView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		coverTypePopup.setAnimationStyle(R.style.AnimationFade);
		coverTypePopup.setBackgroundDrawable(new BitmapDrawable());
		coverTypePopup.setFocusable(true);
		coverTypePopup.setOutsideTouchable(true);

		// 设置弹窗退出监听器
		coverTypePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1.0f;
				getWindow().setAttributes(lp);
			}
		});
	}

	private View coverTypeView;

	/**
	 * 刷新顶部的消息
	 */
	private void refreshTopMessage() {
		// Called on every heartbeat tick, every 5 seconds; it shows the oldest queued message and
		// removes it, and hides the banner when the queue is empty. With three queued messages
		// each shows for one tick and the banner hides on the fourth.
		if (topMessages.size() > 0) {
			showLayout.setVisibility(View.VISIBLE);
			showNameText.setText(topMessages.get(0).getUser().getName());
			if (topMessages.get(0).getContenttype() == ChatMessage.IMAGE) {
				showContentText.setText("[图片]");
			} else showContentText.setText(topMessages.get(0).getContent());
			topMessages.remove(0);
		} else {
			showLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 从相册中选取图片
	 */
	private void pickImageFromGallery() {
		// Request code 0 is matched in onActivityResult, which uploads the chosen image.
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, 0);
	}

	/**
	 * 拍摄图片
	 */
	private void takePhoto() {
		// Request code 1 is matched in onActivityResult, which only closes the picker popup.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		startActivityForResult(intent, 1);
	}

	@Override
	protected void initViews() {

		// Reads lesson's title below, so it must run after loadLesson has read a non-null lesson;
		// loadLesson calls it again on retry, re-binding the same views.
		toolbarLayout2 = (LinearLayout) findViewById(R.id.record_toolbar);
		returnImage = (ImageView) findViewById(R.id.recordtoolbar_title_return);
		finishImage = (ImageView) findViewById(R.id.recordtoolbar_finish);
		settingImage = (ImageView) findViewById(R.id.recordtoolbar_setting);
		phoneImage = (ImageView) findViewById(R.id.recordtoolbar_phone);
		shareImage = (ImageView) findViewById(R.id.recordtoolbar_share);
		shareImage.setVisibility(View.GONE);
		messageImage = (ImageView) findViewById(R.id.classroom_message);
		sendPictureImage = (ImageView) findViewById(R.id.classroom_sendpicture_iv);

		messageEdit = (EditText) findViewById(R.id.classroom_ed);
		messageEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// With text present the send button replaces the picture icon; clearing the text
				// brings the icon back.
				if (s.length() > 0) {
					sendPictureImage.setVisibility(View.GONE);
					sendButton.setVisibility(View.VISIBLE);
				} else {
					sendPictureImage.setVisibility(View.VISIBLE);
					sendButton.setVisibility(View.GONE);
				}

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		giftLayout = (LinearLayout) findViewById(R.id.classroom_gift_ll);
		peopleLayout = (LinearLayout) findViewById(R.id.recordtoolbar_people_ll);
		peopleNumberText = (TextView) findViewById(R.id.recordtoolbar_peoplenumber_tv);
		sendButton = (Button) findViewById(R.id.classroom_send_bt);
		sendButton.setOnClickListener(this);
		sendPictureImage.setOnClickListener(this);
		otherRelative = (RelativeLayout) findViewById(R.id.other_rl);
		otherRelative.setOnClickListener(this);
		// Stays unclickable until toggleBottomBars hides the bars, so taps pass through to the
		// video area while they are shown.
		otherRelative.setClickable(false);
		bottomLayout = (LinearLayout) findViewById(R.id.classroom_bottom_ll);

		// Both bars get 155 of 255 alpha, so the video shows through them.
		toolbarLayout2.getBackground().setAlpha(155);
		bottomLayout.getBackground().setAlpha(155);
		returnImage.setOnClickListener(this);
		finishImage.setOnClickListener(this);
		settingImage.setOnClickListener(this);
		phoneImage.setOnClickListener(this);
		shareImage.setOnClickListener(this);
		messageImage.setOnClickListener(this);
		giftLayout.setOnClickListener(this);
		giftLayout.setVisibility(View.INVISIBLE);

		findViewById(R.id.recordtoolbar_fullscreen).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleBottomBars();
			}
		});

		TextView lessonTitleText = (TextView) findViewById(R.id.recordtoolbar_title_tv);
		lessonTitleText.setText(lesson.getTitle());

		// Reset with each load, matching the fresh pusher that startPush creates.
		cameraSwitched = false;
		beautyEnabled = false;

		showLayout = (LinearLayout) findViewById(R.id.show_ll);
		showNameText = (TextView) findViewById(R.id.classroom_show_name_tv);
		showContentText = (TextView) findViewById(R.id.classroom_show_content_tv);
		showLayout.setVisibility(View.GONE);

		//进入直播间后解除全体禁言
		setSegmentSilent(false);
	}


	/**
	 * 处理网络返回结果
	 */
	protected void handleHttpResult(String result, int resulttype) {
		//处理进入课程返回结果
		JSONObject jsonObject = null;
		// Enter result: an empty data field does nothing, errorCode "1" toasts msg, and "0" reads
		// the push address, IM signature, app id and group id from data. IM login uses the intent
		// user's id; then the stream starts and a heartbeat thread begins, in that order.
		if (resulttype == msgWhatEnterResult) {
			JSONObject json = null;
			try {
				json = new JSONObject(result);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String errorCode = json.optString("errorCode");
			String msg = json.optString("msg");
			String data = json.optString("data");
			if (data == null || data.isEmpty()) {
			} else if (errorCode.equals("1")) {
				Toast.makeText(PushActivity.this, msg, Toast.LENGTH_SHORT).show();
			} else if (errorCode.equals("0")) {
				try {
					json = new JSONObject(data);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				pushUrl = json.optString("pushUrl");
				String userid = json.optString("userId");
				String mySig = json.optString("tximSign");
				int tencentSdkAppID = json.optInt("tximSdkAppID");
				JSONObject courseSegment = json.optJSONObject("courseSegment");
				chatGroupId = courseSegment.optString("tximGroupidDiscuss");
				// Without a user from the intent the screen closes instead of starting IM or the
				// stream.
				if (user == null) {
					Toast.makeText(PushActivity.this, "登录信息有误，", Toast.LENGTH_SHORT).show();
					finish();
				} else {
					loginIm(user.getUserId(), mySig, tencentSdkAppID);
					startPush(pushUrl);
					//启动定时刷新顶部消息的线程
					heartbeatThread = new HeartbeatThread(handler);
					heartbeatThread.start();
				}

			}
		} else if (resulttype == msgWhatChatResult) {
			// Chat result is a two-element array: the server envelope, then an object holding the
			// clientid of the sent entry. errorCode "0" marks matching entries finished, "10"
			// marks them failed and "11" toasts msg and removes them.
			try {
				JSONArray jsonarray = new JSONArray(result);
				jsonObject = jsonarray.getJSONObject(0);
				String errorCode = jsonObject.optString("errorCode");
				String msg = jsonObject.optString("msg");
				String data = jsonObject.optString("data");
				if (errorCode.equals("0")) {
					Long clientid = jsonarray.getJSONObject(1).optLong("clientid");
					for (int i = 0; i < chatMessages.size(); i++) {
						if (chatMessages.get(i).getClientid() == clientid) {
							chatMessages.get(i).setChatmessagetype(ChatMessage.Chatmessagetype.finished);
						}
					}
					if (chatPopup != null && chatPopup.isShowing() && chatAdapter != null) {
						chatAdapter.notifyDataSetChanged();
					}
				} else if (errorCode.equals("10")) {
					Long clientid = jsonarray.getJSONObject(1).optLong("clientid");
					for (int i = 0; i < chatMessages.size(); i++) {
						if (chatMessages.get(i).getClientid() == clientid) {
							chatMessages.get(i).setChatmessagetype(ChatMessage.Chatmessagetype.failed);
						}
					}
					if (chatPopup != null && chatPopup.isShowing() && chatAdapter != null) {
						chatAdapter.notifyDataSetChanged();
					}
				} else if (errorCode.equals("11")) {
					Toast.makeText(PushActivity.this, msg, Toast.LENGTH_SHORT).show();
					Long clientid = jsonarray.getJSONObject(1).optLong("clientid");
					for (int i = 0; i < chatMessages.size(); i++) {
						if (chatMessages.get(i).getClientid() == clientid)
							chatMessages.remove(i);
					}
					if (chatPopup != null && chatPopup.isShowing() && chatAdapter != null) {
						chatAdapter.notifyDataSetChanged();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (resulttype == msgWhatFinish) {
			try {
				jsonObject = new JSONObject(result);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String errorCode = jsonObject.optString("errorCode");
			String msg = jsonObject.optString("msg");
			String PicUrl = jsonObject.optString("data");
		}
	}


	/**
	 * 处理聊天返回消息
	 */
	protected void handleChatMessage(String string, boolean fromHistory) {
		JSONObject jsobj = null;
		System.out.println("string = " + string);
		try {
			jsobj = new JSONObject(string);
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		String fromString = jsobj.optString("from");
		String toString = jsobj.optString("to");
		//过滤掉不是目标群的消息
		if (!toString.equals(chatGroupId))
			return;
		String toTypeString = jsobj.optString("toType");
		String msgbody = jsobj.optString("msgbody");
		User msgUser = new User();
		if (fromString == null || fromString.isEmpty()) {
			;
		} else {
			try {
				JSONObject senderJson = new JSONObject(fromString);
				String username = senderJson.optString("userName");
				String headurl = senderJson.optString("headUrl");
				msgUser = new User(username);
				msgUser.setHeadurl(headurl);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (msgbody == null || msgbody.isEmpty()) {
			;
		} else {
			try {
				jsobj = new JSONObject(msgbody);
			} catch (JSONException e) {
				e.printStackTrace();
				return;
			}
			String type = jsobj.optString("type");
			String seq = jsobj.optString("seq");
			long clientId = jsobj.optLong("clientId");
			if (type.equals("1")) {
				String content = jsobj.optString("content");
				ChatMessage chatMessage = new ChatMessage(msgUser, content, ChatMessage.TEXT);
				chatMessage.setClientid(clientId);
				addChatMessage(chatMessage, fromHistory);
			} else if (type.equals("3")) {
				// Backslashes are removed from the image url before it is stored.
				String url = (jsobj.optString("url").replace("\\", ""));
				ChatMessage chatMessage = new ChatMessage(msgUser, url, ChatMessage.IMAGE);
				chatMessage.setClientid(clientId);
				addChatMessage(chatMessage, fromHistory);
			}
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Code 0 uploads the picked image when data came back and closes the picker popup either
		// way; code 1 only closes the popup.
		switch (requestCode) {
			case 0://从相册选取的图片
				if (data != null) {
					Uri imagePath = data.getData();
					uploadImage(imagePath);
				}
				if (coverTypePopup != null && coverTypePopup.isShowing()) {
					coverTypePopup.dismiss();
				}
				break;

			//takePhoto的回调
			case 1:
				if (coverTypePopup != null && coverTypePopup.isShowing()) {
					coverTypePopup.dismiss();
				}
				break;
			default:
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		// The fast-click guard drops rapid repeat taps on every view this listener serves.
		if (CommonUtil.isFastClick()) {
			return;
		}
		switch (v.getId()) {
			case R.id.recordtoolbar_people_ll:
				toggleBottomBars();
				initAudienceWindow();
				showPopupWindow(audiencePopup, v);
				break;
			// Like the other popup openers, this first toggles the bars so they slide away while
			// the popup is showing.
			case R.id.classroom_message:
				toggleBottomBars();
				if (chatPopup == null) {
					initChatWindow();
				}
				showPopupWindow(chatPopup, v);
				break;
			case R.id.recordtoolbar_finish:
				showStopLiveDialog(1);
				break;
			case R.id.recordtoolbar_setting:
				toggleBottomBars();
				initSettingWindow();
				showPopupWindow(settingPopup, v);
				break;
			case R.id.recordtoolbar_phone:
				initHelpWindow();
				// The help popup sits 10 dp in from the right edge; with density 3.0 that is 30.5
				// cut to 30 pixels.
				final float scale = getResources().getDisplayMetrics().density;
				helpPopup.showAtLocation(v, Gravity.RIGHT, (int) (10 * scale + 0.5f), 0);
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 0.7f;
				getWindow().setAttributes(lp);
				break;
			case R.id.recordtoolbar_title_return:
				finish();
				break;
			case R.id.classroom_sendpicture_iv:
				CommonUtil.requestStoragePermission(PushActivity.this);
				initCoverWindow();
				coverTypePopup.showAtLocation(v, Gravity.BOTTOM, 0, 0);
				WindowManager.LayoutParams lpalpha = getWindow().getAttributes();
				lpalpha.alpha = 0.7f;
				getWindow().setAttributes(lpalpha);
				toggleBottomBars();
				break;
			case R.id.classroom_gift_ll:
				fetchGifts();
				break;
			case R.id.other_rl:
				toggleBottomBars();
				break;
			case R.id.recordtoolbar_share:
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Share");
				shareIntent.putExtra(Intent.EXTRA_TEXT, "http://www.livecourse.example/mobile/html/courseDetail.html?id="+lesson.getId());
				shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(Intent.createChooser(shareIntent, getTitle()));
				break;
			case R.id.classroom_send_bt:
				// Sending needs non-empty text, a logged-in IM user and a non-empty user; the
				// entry is appended before sending and the input is cleared even when nothing was
				// sent.
				if (!messageEdit.getText().toString().equals("")) {
					if (TIMManager.getInstance().getLoginUser() != null && !TIMManager.getInstance().getLoginUser().equals("")) {
						Long tsLong = System.currentTimeMillis();
						if (!user.isEmpty()) {
							ChatMessage chatmessage = new ChatMessage(user, messageEdit.getText().toString(), ChatMessage.TEXT);
							chatmessage.setClientid(tsLong);
							chatMessages.add(chatmessage);
							// chatList is set only once initChatWindow has built chatPopup, so
							// checking chatList first keeps chatPopup from being read while null.
							if (chatList != null && chatPopup.isShowing()) {
								chatList.setSelection(chatMessages.size());
								chatList.smoothScrollToPosition(chatList.getCount() - 1);
							}
							ChatMessage.sendmessage(chatGroupId, handler, lesson.getReadyLiveSegmentId(), chatmessage, HttpUtil.newRequest(PushActivity.this, handler, 0));
						}
					}
					messageEdit.setText("");
				}
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView; the window is full-screen, kept
		// awake and allowed past the keyguard.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		//设置常亮
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		setContentView(R.layout.activity_classroom);

		loadLesson();
	}

	@Override
	public void onDestroy() {
		// Stops the stream, ends the online-count loop through pushStopped, clears the chat list,
		// then removes the IM listener and logs out.
		super.onDestroy();
		stopPush();
		if (videoView != null) {
			videoView.onDestroy();
		}
		pushStopped = true;
		chatMessages.clear();

		TIMManager.getInstance().removeMessageListener(messageListener);
		TIMManager.getInstance().logout();
	}

	@Override
	public void onNetStatus(Bundle bundle) {
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onPushEvent(int event, Bundle bundle) {
		// Push events are compared as raw integers: 1002 closes the loading window, -1307 stops
		// the preview and opens the network-error dialog, and 1102 shows a loading window over the
		// toolbar.
		if (event == 1002) {
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
		} else if (event == -1307) {
			pusher.stopCameraPreview(false);
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			showErrorDialog("当前网络不可用，请检查是否已开启网络");
		} else if (event == 1102) {
			loadingDialog = new WaitWindow(PushActivity.this).toggle(toolbarLayout2);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		PermissionUtil.handlePermissionResult(this, requestCode, permissions, grantResults);
	}

	@Override
	public void onResume() {
		// Restores full window alpha in case a dimmed popup was open. videoView is null until
		// startPush has run, so the first resume after onCreate restarts nothing; later resumes
		// start a new heartbeat, resume the pusher and preview, and restart the online-count loop
		// only if onStop ended it.
		super.onResume();
		WindowManager.LayoutParams lpalpha = getWindow().getAttributes();
		lpalpha.alpha = 1f;
		getWindow().setAttributes(lpalpha);
		if (videoView != null) {
			heartbeatThread = new HeartbeatThread(handler);
			heartbeatThread.start();
			videoView.onResume();
			pusher.resumePusher();
			pusher.startCameraPreview(videoView);
			//onStop 停止了在线人数线程，重新开始
			if (pushStopped) {
				pushStopped = false;
				(onlineCountThread = new Thread(onlineCountTask)).start();
			}
		}
	}

	@Override
	public void onStop() {
		// Stops the heartbeat, pauses the preview and push, and sets pushStopped so the
		// online-count loop exits after its current wait.
		super.onStop();
		if (heartbeatThread != null) {
			heartbeatThread.stopHeartbeat();
		}
		if (videoView != null) {
			videoView.onPause();
			pusher.stopCameraPreview(false);
			pusher.pausePusher();
		}
		pushStopped = true;
	}

	/**
	 * 每5秒发送一次消息，用于刷新顶部的聊天消息
	 */
	private class HeartbeatThread extends Thread {

		/**
		 * Posts msgWhatHeartbeat with no payload every 5 seconds until stopped; each onResume
		 * starts a new instance.
		 */
		Handler handler;
		/**
		 * volatile so a stopHeartbeat call from the main thread is seen by the loop, which ends
		 * after its current 5-second sleep.
		 */
		volatile boolean stopped = false;

		public HeartbeatThread(Handler handler) {
			this.handler = handler;
		}

		public void stopHeartbeat() {
			stopped = true;
		}

		@Override
		public void run() {
			super.run();
			while (!stopped) {
				CommonUtil.sendMessage(handler, null, 0, 0, msgWhatHeartbeat);
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
