/*
 * Plays one live course segment and runs its group chat beside the video. onCreate starts two
 * requests at once. The course reply flows through handleSegmentInfo to loadPlayUrl, and the
 * login-user reply flows to handleUserInfo. handlePlayInfo needs both, so it parks its input in
 * pendingPlayInfo until currentUser exists, then starts the TXLivePlayer and signs in to the IM
 * group. Every network callback posts to the single handler under a what code, so list and view
 * changes happen on the main thread. Each chat entry sent from here carries a millisecond client
 * id until the server confirms or fails it.
 */
package com.zenvavio.shixunlive.activity.play;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvavio.shixunlive.R;
import com.zenvavio.shixunlive.activity.BaseActivity;
import com.zenvavio.shixunlive.adapter.ChatAdapter;
import com.zenvavio.shixunlive.entity.ChatMessage;
import com.zenvavio.shixunlive.entity.Classtime;
import com.zenvavio.shixunlive.entity.Lesson;
import com.zenvavio.shixunlive.entity.MessageBody;
import com.zenvavio.shixunlive.entity.MessageType;
import com.zenvavio.shixunlive.entity.MyMessage;
import com.zenvavio.shixunlive.entity.MyTime;
import com.zenvavio.shixunlive.entity.ServerMessage;
import com.zenvavio.shixunlive.entity.ToType;
import com.zenvavio.shixunlive.entity.User;
import com.zenvavio.shixunlive.util.CommonUtil;
import com.zenvavio.shixunlive.util.CourseTypes;
import com.zenvavio.shixunlive.util.HeartbeatThread;
import com.zenvavio.shixunlive.util.HttpUtil;
import com.zenvavio.shixunlive.util.JsonUtil;
import com.zenvavio.shixunlive.util.ScreenUtil;
import com.zenvavio.shixunlive.util.SharedPrefs;
import com.zenvavio.shixunlive.util.WaitWindow;
import com.zenvavio.shixunlive.view.CoverTypeWindow;
import com.zenvavio.shixunlive.view.ImagePreviewWindow;
import com.zenvavio.shixunlive.view.MyViewPager;
import com.zenvavio.shixunlive.view.RefreshListView;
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
import com.tencent.rtmp.ITXLivePlayListener;
import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayActivity extends BaseActivity implements View.OnClickListener {
    // 1: send result, 2: request failed, 995: image uploaded, 996: user info,
    // 997: play info, 998: course info, 1313: IM send failed, 1848: online count
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // A message whose obj is null is not consumed, because the method returns false. Any
            // message that carries a payload first dismisses the wait window, whatever its code,
            // so a single reply of any kind is enough to clear it.
            if (msg.obj != null) {
                if (loadingHelper != null)
                    loadingHelper.dismiss();
                switch (msg.what) {
                    case 998:
                        handleSegmentInfo(msg.obj.toString());
                        break;
                    case 2:
                        Toast.makeText(PlayActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                        break;
                    case 1:
                        // Only what-1 messages tagged arg1 == 3 are parsed as send replies. Other
                        // what-1 messages are still consumed, but nothing else happens.
                        if (msg.arg1 == 3) {
                            handleSendResult(msg.obj.toString());
                        }
                        break;
                    case 997:
                        handlePlayInfo(msg.obj.toString());
                        break;
                    case 996:
                        handleUserInfo(msg.obj.toString());
                        break;
                    case 995:
                        handleImageSent(msg.obj.toString());
                        break;
                    case 1313:
                        // For this code the payload is the ChatMessage itself rather than a
                        // response string. Every discussion entry equal to it is marked failed,
                        // scanning from the newest end, so the user can tap it to resend.
                        ChatMessage sch = (ChatMessage) msg.obj;
                        for (int i = discussMessages.size() - 1; i >= 0; i--) {
                            if (sch.equals(discussMessages.get(i))) {
                                discussMessages.get(i).setChatmessagetype(ChatMessage.Chatmessagetype.failed);
                                if (discussAdapter != null)
                                    discussAdapter.notifyDataSetChanged();
                            }
                        }
                        break;
                    case onlineCountWhat:
                        handleOnlineCount(msg.obj.toString());
                        break;
                }
                return true;
            }
            return false;
        }
    });
    /**
     * Background ticker whose tick refreshes the online count. onResume replaces it each time, and
     * onStop asks it to stop.
     */
    private HeartbeatThread poller;
    /**
     * Kept so that onDestroy can pass the same listener instance to removeMessageListener.
     */
    private TIMMessageListener messageListener;

    /**
     * Stays null until a login-user reply with errorCode 0 arrives. handlePlayInfo refuses to
     * start IM without it.
     */
    User currentUser;
    /**
     * Holds a play-info reply that arrived before currentUser was set. handleUserInfo replays it,
     * and handlePlayInfo clears it once it runs for real.
     */
    private String pendingPlayInfo;
    /**
     * IM group id of the discussion group, taken from courseSegment in the play info. Incoming
     * messages whose to field differs are dropped. Outgoing messages and the history lookup also
     * use it, so it must be set before loginIm runs.
     */
    private String groupId;

    /**
     * Session value read from SharedPrefs in onCreate and passed to HttpUtil.get and to
     * ChatMessage.sendmessage. It is null when nothing is stored under that key.
     */
    String sessionId;
    /**
     * Backs discussAdapter. It holds non-teacher messages, plus local echoes of this user's sends,
     * whose state moves from sending to finished or failed.
     */
    private List<ChatMessage> discussMessages = new ArrayList<>();
    private List<ChatMessage> pendingMessages = new ArrayList<>();
    /**
     * Backs teacherAdapter. Only incoming messages whose sender userType equals User.TEACHER_TYPE
     * are put here.
     */
    private List<ChatMessage> teacherMessages = new ArrayList<>();
    /**
     * Render rotation in degrees. toggleOrientation only ever sets 0 (portrait) or 270
     * (landscape), and onKeyDown reads it to decide what the back key does.
     */
    private int rotation = 0;

    private final int maxRetry = 3;

    Lesson lesson;

    LinearLayout portraitLayout;
    LinearLayout landscapeLayout;
    LinearLayout bottomPortraitLayout;
    LinearLayout topOtherLayout;

    MyViewPager viewPager;
    TabLayout tabLayout;
    RefreshListView discussListView;
    RefreshListView teacherListView;
    private ChatAdapter discussAdapter;
    private ChatAdapter teacherAdapter;

    EditText messageInput;
    Button sendButton;

    ImageView playImage;
    ImageView stopImage;
    ImageView fullscreenImage;
    TextView numberTextPortrait;

    ImageView smallScreenImage;
    ImageView rotateImage;
    ImageView sendPictureImage;
    LinearLayout chatLayout;
    TXCloudVideoView playView;
    TXLivePlayer livePlayer;

    LinearLayout bottomLandLayout;
    ImageView playLandImage;
    ImageView stopLandImage;
    ImageView smallScreenLandImage;
    TextView numberTextLand;
    ImageView rotateLandImage;
    WaitWindow loadingHelper;

    /**
     * what code for the online-count reply. Being a private final int set to a literal makes it a
     * compile-time constant, which the case label in the handler requires.
     */
    private final int onlineCountWhat = 1848;

    /**
     * Photo-source picker opened by sendPictureImage. onActivityResult dismisses it when a result
     * comes back.
     */
    PopupWindow photoPopup;

    /**
     * Serves the two pre-inflated chat pages, discussion then teacher, to viewPager. The views are
     * created once in initViews; this adapter only attaches and detaches them.
     */
    private class PageViewAdapter extends PagerAdapter {
        public List<View> views;

        public PageViewAdapter(List<View> views) {
            this.views = views;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Detaches the page view but keeps it in the list, so instantiateItem can add the same
            // object again later.
            container.removeView(views.get(position));
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(views.get(position), 0);
            // The page View itself is returned as the page key, which is why isViewFromObject can
            // compare by identity.
            return views.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Asks for storage permission, shows a wait window over the pager, compresses the picked image
     * with CommonUtil and uploads the file. A status-1 reply posts 995, so handleImageSent can
     * send the returned URL to the group. Any other status posts 2, so the body is shown as a
     * toast.
     */
    private void uploadImage(Uri data) {
        CommonUtil.requestStoragePermission(this);
        loadingHelper = new WaitWindow(this);
        loadingHelper.toggle(viewPager);
        HttpUtil.upload(HttpUtil.newRequest(this, handler, 0), "https://api.course.example/app/base/upload/upload_image", this, CommonUtil.saveCompressedPicture(this, data), new HttpUtil.HttpCallback() {
            @Override
            public void onSuccess(int status, String res) {
                // A status-1 reply with a null body posts nothing at all.
                if (status == 1) {
                    if (res != null) {
                        Message message = new Message();
                        message.obj = res;
                        message.what = 995;
                        handler.sendMessage(message);
                    }
                } else {
                    Message message = new Message();
                    message.obj = res;
                    message.what = 2;
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
                // Network failure posts a fixed upload-failed text under code 2, which the handler
                // shows as a toast.
                CommonUtil.sendMessage(handler, "上传图片失败，请检查网络", 0, 0, 2);
            }
        });
    }

    /**
     * Adds an incoming IM message unless one that isequals an existing discussion entry is already
     * listed. On such a match, an entry still in the sending state is flipped to finished and
     * nothing new is added; this is how a local echo of this user's own send is settled when the
     * group delivers it. Otherwise the message goes to teacherMessages when its sender is a
     * teacher, else to discussMessages. Only discussMessages is searched for duplicates, so
     * teacher messages are appended every time they arrive.
     */
    private void addChatMessage(final ChatMessage sch, boolean isHistory) {
        for (int i = 0; i < discussMessages.size(); i++)
            if (sch.isequals(discussMessages.get(i))) {
                if (discussMessages.get(i).getChatmessagetype() == ChatMessage.Chatmessagetype.sending)
                    discussMessages.get(i).setChatmessagetype(ChatMessage.Chatmessagetype.finished);
                return;
            }
        System.out.print("content = " + sch.getContent());
        // Incoming messages are always shown as finished, whether they come from history or from
        // the live listener.
        sch.setChatmessagetype(ChatMessage.Chatmessagetype.finished);
        // user type 2 is a teacher
        if (sch.getUser().getUsertype() == User.TEACHER_TYPE) {
            teacherMessages.add(sch);
            teacherAdapter.notifyDataSetChanged();
        } else {
            discussMessages.add(sch);
            discussAdapter.notifyDataSetChanged();
        }
        System.out.println(" ");
    }

    /**
     * Initialises the IM SDK and logs in with the server-issued signature and SDK app id. On
     * success, it loads up to 20 past messages from the conversation whose peer equals groupId.
     * The new-message listener is registered right after the login call, not inside its success
     * callback, so it is in place even while login is still pending.
     */
    private void loginIm(String userid, String imsign, int imappid) {
        TIMManager.getInstance().init(this);

        TIMUser user = new TIMUser();
        user.setIdentifier(userid);

        TIMManager.getInstance().login(imappid, user, imsign, new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                System.out.println("login failed. code: " + code + " errmsg: " + desc);
                // Login failure is surfaced as lines from a system user in the discussion list
                // rather than as a toast. One line carries a fixed text, and the other carries the
                // SDK code and description.
                User user = new User("系统信息");
                ChatMessage sch = new ChatMessage(user, "用户登录失败", ChatMessage.TEXT);
                sch.setClientid(System.currentTimeMillis());
                discussMessages.add(sch);
                ChatMessage ch = new ChatMessage(user, "login failed. code: " + code + " errmsg: " + desc, ChatMessage.TEXT);
                ch.setClientid(System.currentTimeMillis());
                discussMessages.add(new ChatMessage(user, "login failed. code: " + code + " errmsg: " + desc, ChatMessage.TEXT));
                if (discussAdapter != null)
                    discussAdapter.notifyDataSetChanged();
            }

            @Override
            public void onSuccess() {
                // The SDK's conversation count is narrowed to int for the index loop.
                int count = (int) TIMManager.getInstance().getConversationCount();
                for (int i = 0; i < count; ++i) {
                    TIMConversation conversation = TIMManager.getInstance().getConversationByIndex(i);
                    if (conversation.getPeer().equals(groupId)) {
                        // Passing null as the last message asks for the newest messages, with at
                        // most 20 returned.
                        conversation.getMessage(20, null, new TIMValueCallBack<List<TIMMessage>>() {
                            private void handleHistory(List<TIMMessage> data) {
                                // Walks the batch from its last element to its first, so entries
                                // reach the list in the reverse of the batch order.
                                for (int i = data.size() - 1; i >= 0; i--) {
                                    TIMMessage msg = data.get(i);

                                    for (int j = 0; j < msg.getElementCount(); j++) {
                                        TIMElem elem = msg.getElement(j);
                                        TIMElemType elemType = elem.getType();
                                        // Only custom elements carry app messages. parseCustomElem
                                        // turns each into the JSON string that onMessageReceived
                                        // parses, with history set to true.
                                        if (elemType == TIMElemType.Custom) {
                                            String res = HttpUtil.parseCustomElem((TIMCustomElem) elem);
                                            onMessageReceived(res, true);
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onError(int code, String msg) {
                            }

                            @Override
                            public void onSuccess(List<TIMMessage> data) {
                                handleHistory(data);
                            }
                        });
                    }
                }
            }
        });

        // The assignment inside the call keeps the listener reference for removeMessageListener in
        // onDestroy.
        TIMManager.getInstance().addMessageListener(messageListener = new TIMMessageListener() {
            @Override
            public boolean onNewMessages(List<TIMMessage> msgs) {
                for (int i = 0; i < msgs.size(); i++) {
                    TIMMessage msg = msgs.get(i);


                    for (int j = 0; j < msg.getElementCount(); j++) {
                        TIMElem elem = msg.getElement(j);
                        TIMElemType elemType = elem.getType();

                        // Plain text and image elements are skipped; only custom elements become
                        // chat entries, the same rule the history path uses.
                        if (elemType == TIMElemType.Text) {
                        } else if (elemType == TIMElemType.Image) {

                        } else if (elemType == TIMElemType.Custom) {
                            String res = HttpUtil.parseCustomElem((TIMCustomElem) elem);
                            onMessageReceived(res, false);
                        }
                    }
                }
                return true;
            }
        });
    }

    /**
     * 小屏/全屏切换
     */
    private void setSmallScreen(boolean small) {
        // Nothing to toggle before startPlayer has created the player.
        if (livePlayer == null)
            return;
        // true brings the chat panel back with a slide-up, restores the fullscreen button and
        // hides the small-screen and rotate buttons. false slides the chat panel down and reveals
        // those buttons only when the animation ends. In both cases the player is paused for the
        // animation and resumed in onAnimationEnd.
        if (small) {
            chatLayout.setVisibility(View.VISIBLE);
            smallScreenImage.setVisibility(View.GONE);
            rotateImage.setVisibility(View.GONE);
            fullscreenImage.setVisibility(View.VISIBLE);
            livePlayer.pause();
            Animation inAnimation = AnimationUtils.loadAnimation(this, R.anim.in_downtoup);
            inAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    livePlayer.resume();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            chatLayout.startAnimation(inAnimation);
            // With full set, togglePortraitBar also hides or shows the whole portrait overlay,
            // depending on whether its bottom bar is visible right now.
            togglePortraitBar(true);
        } else {
            // The landscape overlay, background included, is flipped before the chat panel slides
            // away.
            toggleLandscapeBar(true);
            fullscreenImage.setVisibility(View.GONE);

            livePlayer.pause();
            Animation outAnimation = AnimationUtils.loadAnimation(this, R.anim.out_uptodown);
            outAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    chatLayout.setVisibility(View.GONE);
                    rotateImage.setVisibility(View.VISIBLE);
                    smallScreenImage.setVisibility(View.VISIBLE);
                    livePlayer.resume();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            chatLayout.startAnimation(outAnimation);
        }
    }

    /**
     * Parses a send reply shaped as a JSON array. Element 0 holds errorCode and msg; element 1
     * holds the clientid of the message that was sent. Code "0" marks the matching entries
     * finished. Code "10" marks them failed, so a tap can resend them. Any other code toasts msg
     * and drops the entry. Example: the reply [{"errorCode":"0"},{"clientid":42}] flips the entry
     * with client id 42 to finished.
     */
    private void handleSendResult(String s) {
        try {
            JSONArray reply = new JSONArray(s);
            JSONObject result = reply.getJSONObject(0);
            String errorCode = result.optString("errorCode");
            String msg = result.optString("msg");
            String data = result.optString("data");
            if (errorCode.equals("0")) {
                Long clientId = reply.getJSONObject(1).optLong("clientid");
                for (int i = 0; i < discussMessages.size(); i++) {
                    if (discussMessages.get(i).getClientid() == clientId) {
                        discussMessages.get(i).setChatmessagetype(ChatMessage.Chatmessagetype.finished);
                    }
                }
                if (discussAdapter != null)
                    discussAdapter.notifyDataSetChanged();
            } else if (errorCode.equals("10")) {
                Long clientId = reply.getJSONObject(1).optLong("clientid");
                for (int i = 0; i < discussMessages.size(); i++) {
                    if (discussMessages.get(i).getClientid() == clientId)
                        discussMessages.get(i).setChatmessagetype(ChatMessage.Chatmessagetype.failed);
                }
                if (discussAdapter != null)
                    discussAdapter.notifyDataSetChanged();
            } else {
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
                Long clientId = reply.getJSONObject(1).optLong("clientid");
                for (int i = 0; i < discussMessages.size(); i++) {
                    if (discussMessages.get(i).getClientid() == clientId)
                        discussMessages.remove(i);
                }
                if (discussAdapter != null)
                    discussAdapter.notifyDataSetChanged();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Slides the landscape control bar out if it is visible, else in. The flag also hides or shows
     * landscapeLayout, the whole landscape overlay. When hiding, visibility changes only at
     * animation end; when showing, the bar is made visible at once, while its slide-in runs.
     */
    private void toggleLandscapeBar(boolean hideLandspaceBg) {
        if (bottomLandLayout.isShown()) {
            Animation outAnimation = AnimationUtils.loadAnimation(this, R.anim.out_righttoleft);
            outAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    bottomLandLayout.setVisibility(View.GONE);
                    numberTextLand.setVisibility(View.GONE);
                    if (hideLandspaceBg)
                        landscapeLayout.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            bottomLandLayout.startAnimation(outAnimation);
        } else {
            if (hideLandspaceBg)
                landscapeLayout.setVisibility(View.VISIBLE);
            Animation inAnimation = AnimationUtils.loadAnimation(this, R.anim.in_lefttoright);
            bottomLandLayout.startAnimation(inAnimation);
            bottomLandLayout.setVisibility(View.VISIBLE);
            numberTextLand.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Parses the login-user reply into currentUser. The display name is userName when that is
     * non-empty, else nickName; id and headerImg are stored too. Example: userName "" and nickName
     * "N" gives User("N"). A nonzero errorCode leaves currentUser null, so any parked play info
     * stays parked.
     */
    private void handleUserInfo(String content) {
        try {
            ServerMessage sm = JsonUtil.fromJson(content, ServerMessage.class);
            if (sm.getErrorCode() == 0) {
                JSONObject data = null;
                try {
                    data = new JSONObject(sm.getData());
                    String nickName = data.optString("nickName");
                    String realName = data.optString("userName");
                    String headUrl = data.optString("headerImg");
                    if (realName != null && !realName.isEmpty())
                        currentUser = new User(realName);
                    else
                        currentUser = new User(nickName);

                    currentUser.setUserId(data.optString("id"));

                    currentUser.setHeadurl(headUrl);
                    // Second half of the handshake with handlePlayInfo: whichever of the two
                    // replies arrives last is the one that starts playback and IM.
                    if (pendingPlayInfo != null) {
                        handlePlayInfo(pendingPlayInfo);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Same show/hide toggle for the portrait control bar and its online counter. With full set,
     * portraitLayout, the whole portrait overlay, is hidden or shown along with it.
     */
    private void togglePortraitBar(boolean full) {
        if (bottomPortraitLayout.isShown()) {
            Animation outAnimation = AnimationUtils.loadAnimation(this, R.anim.out_uptodown);
            outAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    bottomPortraitLayout.setVisibility(View.GONE);
                    numberTextPortrait.setVisibility(View.GONE);
                    if (full)
                        portraitLayout.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            bottomPortraitLayout.startAnimation(outAnimation);
        } else {
            if (full)
                portraitLayout.setVisibility(View.VISIBLE);
            Animation inAnimation = AnimationUtils.loadAnimation(this, R.anim.in_downtoup);
            bottomPortraitLayout.startAnimation(inAnimation);
            bottomPortraitLayout.setVisibility(View.VISIBLE);
            numberTextPortrait.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Parses the play-url reply for the IM signature, the SDK app id, the stream URL and the
     * discussion group id. It then starts the player and logs in to IM as currentUser. A nonzero
     * errorCode only toasts the server message.
     */
    private void handlePlayInfo(String content) {
        // The user's answer comes on a request of its own; IM sign-in waits for it.
        if (currentUser == null) {
            pendingPlayInfo = content;
            return;
        }
        // Cleared before parsing, so a later handleUserInfo call cannot replay the same reply a
        // second time.
        pendingPlayInfo = null;
        try {
            JSONObject data = new JSONObject(content);
            ServerMessage sm = JsonUtil.fromJson(data, ServerMessage.class);
            if (sm.getErrorCode() == 0) {
                JSONObject res = new JSONObject(sm.getData());
                String imsign = res.optString("tximSign");
                String playUrl = res.optString("playUrl");
                int imappid = res.optInt("tximSdkAppID");
                JSONObject courseSegment = res.optJSONObject("courseSegment");
                // courseSegment is read without a null check, so the reply has to contain it.
                // groupId is set here, before loginIm, because the history lookup compares
                // conversation peers against it.
                groupId = courseSegment.optString("tximGroupidDiscuss");
                startPlayer(playUrl);
                loginIm(currentUser.getUserId(), imsign, imappid);
            } else {
                Toast.makeText(this, sm.getMsg(), Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            // On a parse error the wait window is dismissed directly, because no handler message
            // will follow to dismiss it.
            loadingHelper.dismiss();
            e.printStackTrace();
        }
    }

    /**
     * Builds lesson from the course reply: cover images, charge modes, start time and the segment
     * schedule. It then requests the play URL for the segment named in the intent and sets the
     * screen title. A nonzero errorCode does nothing.
     */
    private void handleSegmentInfo(String content) {
        try {
            ServerMessage sm = JsonUtil.fromJson(content, ServerMessage.class);
            if (sm.getErrorCode() == 0) {
                JSONObject data = new JSONObject(sm.getData());
                lesson = JsonUtil.fromJson(data, Lesson.class);
                // The segment to play comes from the launching intent's segmentId extra, not from
                // the course reply.
                lesson.setReadyLiveSegmentId(this.getIntent().getStringExtra("segmentId"));
                System.out.println("s = " + content);
                System.out.println("segment id = " + lesson.getReadyLiveSegmentId());
                String coverlist = data.optString("imgs");
                // imgs is parsed only when its string form starts with '['. Each element is cast
                // to String and appended to the lesson's cover list.
                if (!coverlist.isEmpty() && coverlist.charAt(0) == '[') {
                    JSONArray dataArray = new JSONArray(coverlist);
                    for (int i = 0; i < dataArray.length(); i++)
                        lesson.getCoverlist().add(((String) dataArray.get(i)));
                }

                // jumpChargeMode is read only when the jump rule is enabled. getInt throws
                // JSONException when a key is missing, which abandons the rest of this parse.
                if (lesson.getJumpRule() == CourseTypes.SwitchState.ENABLE)
                    lesson.setJumpchargemode(data.getInt("jumpChargeMode"));

                lesson.setChargermode(data.getInt("chargeMode"));

                // startDate arrives as epoch milliseconds in a string. It is formatted at
                // whole-second precision and then parsed back, so MyTime gets the same instant
                // with the milliseconds dropped. new Long throws NumberFormatException for a
                // non-numeric value, and the JSONException catch below does not handle that.
                String date = data.optString("startDate");
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                date = sdf.format(new Long(date));
                try {
                    Date date0 = sdf.parse(date);
                    MyTime myTime = new MyTime(date0);
                    lesson.setDatetime(myTime);
                } catch (ParseException e) {
                    e.printStackTrace();
                }


                // segmentList has to be present, because array.length() is called on the result of
                // optJSONArray.
                JSONArray array = data.optJSONArray("segmentList");
                List<Lesson.Coursesegment> classtimees = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);

                    long long_startTime = Long.parseLong(item.optString("scheduleTime"));
                    int minutes = item.optInt("scheduleLength");
                    String segmentId = item.optString("id");

                    MyTime startTime = new MyTime(long_startTime);
                    MyTime endTime = new MyTime(startTime);
                    // End time is start plus scheduleLength minutes. For example, a 45-minute
                    // segment ends 45 minutes after its scheduleTime. The stored length is then
                    // whatever MyTime.compare returns for start against end, turned into a string.
                    endTime.addminute(minutes);
                    Classtime classtime = new Classtime(6, startTime, endTime);

                    Lesson.Coursesegment segment = new Lesson.Coursesegment();
                    segment.setId(segmentId);
                    segment.setScheduleTime(classtime.getStarttime().gettimestamp());
                    segment.setScheduleLength(classtime.getStarttime().compare(classtime.getEndtime())+"");
                    classtimees.add(segment);
                }
                lesson.setClasstimelist(classtimees);
                // The chat send paths read getClasstimelist().get(0), so a non-empty segment list
                // is also what lets them run.
                if (lesson.getClasstimelist().size() > 0)
                    loadPlayUrl(lesson.getReadyLiveSegmentId());
                setTitleText(lesson.getTitle());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Flips render rotation between 0 and 270. Both overlay toggles run each time, and each flips
     * its own bar, so with one overlay showing and the other hidden they swap. The play and stop
     * icons of the overlay for the new orientation are then matched to isPlaying.
     */
    private void toggleOrientation() {
        if (livePlayer == null)
            return;
        if (rotation == 270) {
            livePlayer.setRenderRotation(0);
            rotation = 0;
            togglePortraitBar(true);
            toggleLandscapeBar(true);
            if (livePlayer.isPlaying()) {
                playImage.setVisibility(View.GONE);
                stopImage.setVisibility(View.VISIBLE);
            } else {
                playImage.setVisibility(View.VISIBLE);
                stopImage.setVisibility(View.GONE);
            }
        } else {
            livePlayer.setRenderRotation(270);
            rotation = 270;
            togglePortraitBar(true);
            toggleLandscapeBar(true);
            if (livePlayer.isPlaying()) {
                playLandImage.setVisibility(View.GONE);
                stopLandImage.setVisibility(View.VISIBLE);
            } else {
                playLandImage.setVisibility(View.VISIBLE);
                stopLandImage.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Online-count reply: with errorCode 0, the data string is shown on both the portrait and the
     * landscape counters; otherwise msg is toasted. A parse error shows a network-unavailable
     * toast.
     */
    private void handleOnlineCount(String content) {
        try {
            JSONObject res = new JSONObject(content);
            int errorCode = res.optInt("errorCode");
            String msg = res.optString("msg");
            String data = res.optString("data");
            if (errorCode == 0) {
                numberTextLand.setText(data);
                numberTextPortrait.setText(data);
            } else {
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(this, "当前网络不可用，请重试！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fetches the logged-in user. Status 1 with a body posts 996; any other status posts the body
     * as a toast. On network failure it sleeps one second on the callback's thread before posting
     * a network-unavailable toast.
     */
    private void loadLoginUser() {
        HttpUtil.get(sessionId, "https://api.course.example/app/portal/mycenter/getLoginUser", new HttpUtil.HttpCallback() {
            @Override
            public void onSuccess(int status, final String res) {
                if (status == 1) {
                    if (res != null) {
                        Message message = new Message();
                        message.obj = res;
                        message.what = 996;
                        handler.sendMessage(message);
                    }
                } else {
                    Message message = new Message();
                    message.obj = res;
                    message.what = 2;
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(Exception e) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                Message message = new Message();
                message.what = 2;
                message.obj = "当前网络不可用，请重试";
                handler.sendMessage(message);
            }
        });
    }

    /**
     * Requests the FLV play URL for the given segment. Status 1 posts 997. Status 2 hands the body
     * to sendObjectMessage. Other statuses post nothing.
     */
    private void loadPlayUrl(String segmentId) {
        String url = "https://api.course.example/app/portal/course/play/get_play_url?segmentId=" + segmentId + "&streamType=FLV";
        HttpUtil.get(sessionId, url, new HttpUtil.HttpCallback() {
            @Override
            public void onSuccess(int status, String res) {
                if (status == 1)
                    CommonUtil.sendMessage(handler, res, 0, 0, 997);
                else if (status == 2)
                    CommonUtil.sendObjectMessage(handler, res);
            }

            @Override
            public void onFailure(Exception e) {
                CommonUtil.sendObjectMessage(handler, "当前网络不可用，请重试！");
            }
        });
    }

    /**
     * Resumes the player and swaps the icons of the orientation in use. If the portrait play icon
     * is showing, the view is taken to be portrait; otherwise the landscape icons are updated.
     */
    private void resumePlay() {
        if (livePlayer == null)
            return;
        livePlayer.resume();
        if (playImage.isShown()) {
            stopImage.setVisibility(View.VISIBLE);
            playImage.setVisibility(View.GONE);
        } else {
            stopLandImage.setVisibility(View.VISIBLE);
            playLandImage.setVisibility(View.GONE);
        }
    }

    /**
     * Start of the load chain: a status-1 reply goes to the handler as 998 and on to
     * handleSegmentInfo.
     */
    private void loadCourse(String courseId) {
        String url = "https://api.course.example/app/portal/course/publish/live/getById?courseId=" + courseId;

        HttpUtil.get(sessionId, url, new HttpUtil.HttpCallback() {
            @Override
            public void onSuccess(int status, String res) {
                if (status == 1)
                    CommonUtil.sendMessage(handler, res, 0, 0, 998);
                else if (status == 2)
                    CommonUtil.sendObjectMessage(handler, res);
            }

            @Override
            public void onFailure(Exception e) {
                CommonUtil.sendObjectMessage(handler, "当前网络不可用，请重试！");
            }
        });
    }

    /**
     * Mirror of resumePlay. The visible portrait stop icon decides which orientation's icons are
     * swapped.
     */
    private void pausePlay() {
        if (livePlayer == null)
            return;
        livePlayer.pause();
        if (stopImage.isShown()) {
            stopImage.setVisibility(View.GONE);
            playImage.setVisibility(View.VISIBLE);
        } else {
            stopLandImage.setVisibility(View.GONE);
            playLandImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Creates a new player bound to play_view and starts the URL. The listener mostly logs events.
     * On the play-start event, it swaps the visible orientation's play icon for the stop icon. On
     * the give-up-after-reconnects event, it toasts that playback stopped and calls pausePlay.
     */
    private void startPlayer(String url) {
        playView = (TXCloudVideoView) findViewById(R.id.play_view);
        playView.setVisibility(View.VISIBLE);
        livePlayer = new TXLivePlayer(this);
        livePlayer.setPlayerView(playView);
        livePlayer.setPlayListener(new ITXLivePlayListener() {
            @Override
            public void onPlayEvent(int event, Bundle param) {
                switch (event) {
                    case 2103:
                        System.out.println(event + "  网络断连, 已启动自动重连 (重连超过三次就直接抛送 PLAY_ERR_NET_DISCONNECT 了)");
                        break;
                    case 2104:
                        System.out.println(event + "  网络来包不稳：可能是下行带宽不足，或由于主播端出流不均匀");
                        break;
                    case 2105:
                        System.out.println(event + "  当前视频播放出现卡顿");
                        break;
                    case -2301:
                        System.out.println(event + "  网络断连,且经多次重连抢救无效,可以放弃治疗,更多重试请自行重启播放");
                        Toast.makeText(PlayActivity.this, "播放已经停止", Toast.LENGTH_SHORT).show();
                        pausePlay();
                        break;
                    case 2004:
                        System.out.println("2004  视频播放开始，如果有转菊花什么的这个时候该停了");

                        if (playLandImage.isShown()) {
                            playLandImage.setVisibility(View.GONE);
                            stopLandImage.setVisibility(View.VISIBLE);
                        } else {
                            playImage.setVisibility(View.GONE);
                            stopImage.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 2007:
                        System.out.println("2007  视频播放loading，如果能够恢复，之后会有BEGIN事件");
                        break;
                    case 2101:
                        System.out.println(event + "  当前视频帧解码失败");
                        break;
                    case 2102:
                        System.out.println(event + "  当前音频帧解码失败");
                        break;
                    case 2107:
                        System.out.println(event + "  当前视频帧不连续，可能丢帧");
                        break;
                    default:
                        System.out.println(event);
                        break;
                }
            }

            @Override
            public void onNetStatus(Bundle bundle) {

            }
        });
        // Runs once for each handlePlayInfo call, and each run builds a fresh TXLivePlayer.
        livePlayer.startPlay(url, 1);
    }

    /**
     * Runs on each heartbeat tick and does nothing until handleSegmentInfo has set lesson. A non-1
     * status or a network failure posts code 2, so a failing network yields one toast per tick.
     */
    private void refreshOnlineCount() {
        if (lesson != null) {
            String url = "https://api.course.example/app/portal/course/recording/get_online_count?segmentId=" + lesson.getReadyLiveSegmentId();
            HttpUtil.get(HttpUtil.newRequest(this, handler, 0), url, new HttpUtil.HttpCallback() {
                @Override
                public void onSuccess(int status, String res) {
                    if (status == 1)
                        CommonUtil.sendMessage(handler, res, 0, 0, onlineCountWhat);
                    else
                        CommonUtil.sendMessage(handler, res, 0, 0, 2);
                }

                @Override
                public void onFailure(Exception e) {
                    CommonUtil.sendMessage(handler, "当前网络不可用，请重试！", 0, 0, 2);
                }
            });
        }
    }

    /**
     * Sends an uploaded image to the group. It unescapes the upload reply, checks errorCode, adds
     * a local IMAGE entry with a fresh client id and sends it through ChatMessage.sendMSG. If
     * errorCode is not "0", msg is toasted and nothing is sent.
     */
    private void handleImageSent(String content) {
        System.out.println("img s = " + content);
        JSONObject result = null;
        // the upload response arrives as an escaped, quoted JSON string
        content = content.replace("\\", "");
        // Example: a body of {\"errorCode\":\"0\",...} wrapped in quotes loses its backslashes
        // first; the substring then drops the first and last characters, the quotes, leaving a
        // plain object. A body shorter than two characters makes substring throw.
        content = content.substring(1, content.length() - 1);
        try {
            result = new JSONObject(content.replace("\\", ""));
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(this, "上传图片失败", Toast.LENGTH_SHORT).show();
            return;
        }
        String errorCode = result.optString("errorCode");
        String msg = result.optString("msg");
        String data = result.optString("data");
        if (!errorCode.equals("0")) {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            return;
        }
        // The timestamp doubles as the client id; the send reply and the group echo are matched
        // back to this entry by it.
        long clientid = System.currentTimeMillis();
        MessageBody msgBody = new MessageBody(MessageType.IMAGE, data, clientid);
        MyMessage msg1 = MyMessage.buildMessage(TIMManager.getInstance().getLoginUser(), groupId, ToType.GROUP, msgBody);
        ChatMessage ch = new ChatMessage(currentUser, data, ChatMessage.IMAGE);
        ch.setClientid(clientid);
        discussMessages.add(ch);
        if (discussAdapter != null)
            discussAdapter.notifyDataSetChanged();

        // lesson must already be set here, because its segment id is sent along with the message.
        ChatMessage.sendMSG(msg1, handler, lesson.getReadyLiveSegmentId(), HttpUtil.newRequest(this, handler, 0));
    }

    /**
     * Binds every view, builds the two-page chat pager and wires the controls. It needs
     * setContentView to have run first, because every lookup uses findViewById. The play and stop
     * icons route to the activity's onClick; the other controls get inline listeners.
     */
    @Override
    protected void initViews() {
        super.initViews();
        setReturnListener(new ClickCallback() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        portraitLayout = (LinearLayout) findViewById(R.id.play_portrait_ll);
        landscapeLayout = (LinearLayout) findViewById(R.id.play_landspace_ll);

        bottomPortraitLayout = (LinearLayout) findViewById(R.id.play_bottom_ll_portrait);
        if (bottomPortraitLayout != null) {
            bottomPortraitLayout.getBackground().setAlpha(180);
        }
        topOtherLayout = (LinearLayout) findViewById(R.id.play_top_other_ll);
        topOtherLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePortraitBar(false);
            }
        });

        viewPager = (MyViewPager) findViewById(R.id.play_vp);
        tabLayout = (TabLayout) findViewById(R.id.play_tl);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        LayoutInflater layoutInflater = getLayoutInflater();
        View discussView = layoutInflater.inflate(R.layout.fragment_refreshlistview, null);
        discussListView = (RefreshListView) discussView.findViewById(R.id.fragment_refreshlv);
        // Pull-to-refresh is stopped at once; no older history is loaded by the gesture.
        discussListView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                discussListView.setRefreshing(false);
            }
        });
        View teacherView = layoutInflater.inflate(R.layout.fragment_refreshlistview, null);
        teacherListView = (RefreshListView) teacherView.findViewById(R.id.fragment_refreshlv);
        teacherListView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                teacherListView.setRefreshing(false);
            }
        });
        final List<View> list = new ArrayList<>();
        list.add(discussView);
        list.add(teacherView);
        tabLayout.requestFocus();
        PageViewAdapter pagerAdapter = new PageViewAdapter(list);
        viewPager.setAdapter(pagerAdapter);
        // setupWithViewPager creates the tabs from the adapter, so getTabAt(0) and getTabAt(1)
        // exist only after this call, and their titles are set afterwards.
        tabLayout.setupWithViewPager(viewPager);
        (tabLayout.getTabAt(0)).setText("讨论组");
        (tabLayout.getTabAt(1)).setText("老师");

        stopImage = (ImageView) findViewById(R.id.play_stop_iv);
        stopImage.setOnClickListener(this);
        playImage = (ImageView) findViewById(R.id.play_play_iv);
        playImage.setOnClickListener(this);
        fullscreenImage = (ImageView) findViewById(R.id.play_fullscreen_iv);
        fullscreenImage.setOnClickListener(this);
        numberTextPortrait = (TextView) findViewById(R.id.play_number_tv_portrait);
        if (numberTextPortrait != null) {
            numberTextPortrait.getBackground().setAlpha(180);
        }
        discussAdapter = new ChatAdapter(this, discussMessages, ScreenUtil.getScreenWidth(this) / 2, false, new ChatAdapter.OnChatItemListener() {

            @Override
            public void onItemClick(View view) {
                // Each row view carries its list position as its tag. Tapping a failed entry sets
                // it back to sending and resends it to the first segment's id.
                int position = (int) view.getTag();
                if (discussMessages.get(position).getChatmessagetype() == ChatMessage.Chatmessagetype.failed) {
                    discussMessages.get(position).setChatmessagetype(ChatMessage.Chatmessagetype.sending);
                    ChatMessage.sendmessage(groupId, handler, lesson.getClasstimelist().get(0).getId(), discussMessages.get(position), sessionId);
                    discussAdapter.notifyDataSetChanged();
                }

            }

            @Override
            public void onImageClick(int position, List<String> imgs) {
                ImagePreviewWindow.show(PlayActivity.this, discussListView, imgs, position, null);
            }

            @Override
            public void onBanSpeakClick(ChatMessage message) {

            }
        });
        discussListView.setAdapter(discussAdapter);
        teacherAdapter = new ChatAdapter(this, teacherMessages, ScreenUtil.getScreenWidth(this) / 2, false, new ChatAdapter.OnChatItemListener() {

            @Override
            public void onItemClick(View view) {
                int position = (int) view.getTag();
                if (teacherMessages.get(position).getChatmessagetype() == ChatMessage.Chatmessagetype.failed) {
                    teacherMessages.get(position).setChatmessagetype(ChatMessage.Chatmessagetype.sending);
                    ChatMessage.sendmessage(groupId, handler, lesson.getClasstimelist().get(0).getId(), teacherMessages.get(position), sessionId);
                    teacherAdapter.notifyDataSetChanged();
                }

            }

            @Override
            public void onImageClick(int position, List<String> imgs) {
                ImagePreviewWindow.show(PlayActivity.this, teacherListView, imgs, position, null);
            }

            @Override
            public void onBanSpeakClick(ChatMessage message) {

            }
        });
        teacherListView.setAdapter(teacherAdapter);

        messageInput = (EditText) findViewById(R.id.play_ed);
        sendButton = (Button) findViewById(R.id.play_send_bt);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty input does nothing. Otherwise the field is cleared even when no message
                // is sent.
                if (!messageInput.getText().toString().equals("")) {
                    // Sending needs an IM login user, which exists only after loginIm has
                    // succeeded.
                    if (!TIMManager.getInstance().getLoginUser().equals("") && TIMManager.getInstance().getLoginUser() != null) {
                        long clientid = System.currentTimeMillis();
                        // The message is echoed locally as sending before it goes out, and the
                        // list scrolls to the end so the echo is visible.
                        if (!currentUser.isEmpty()) {
                            ChatMessage sch = new ChatMessage(currentUser, messageInput.getText().toString(), ChatMessage.TEXT);
                            sch.setClientid(clientid);
                            discussMessages.add(sch);
                            discussAdapter.notifyDataSetChanged();
                            discussListView.getListView().setSelection(discussMessages.size());
                            discussListView.getListView().smoothScrollToPosition(discussListView.getListView().getCount() - 1);

                            ChatMessage.sendmessage(groupId, handler, lesson.getClasstimelist().get(0).getId(), sch, sessionId);
                        }
                    }
                    messageInput.setText("");
                }
            }
        });
        chatLayout = (LinearLayout) findViewById(R.id.play_chat_ll);
        // Looks up the fullscreen button again. The listener set here replaces the activity
        // listener set above, so a tap goes to setSmallScreen(false).
        fullscreenImage = (ImageView) findViewById(R.id.play_fullscreen_iv);
        fullscreenImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSmallScreen(false);
            }
        });

        findViewById(R.id.play_landspace_other_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleLandscapeBar(false);
            }
        });
        rotateImage = (ImageView) findViewById(R.id.play_changedirection_iv);
        rotateImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleOrientation();
            }
        });
        playLandImage = (ImageView) findViewById(R.id.play_play_iv_landspace);
        playLandImage.setOnClickListener(this);
        stopLandImage = (ImageView) findViewById(R.id.play_stop_iv_landspace);
        stopLandImage.setOnClickListener(this);
        numberTextLand = (TextView) findViewById(R.id.play_number_tv_landspace);

        bottomLandLayout = (LinearLayout) findViewById(R.id.play_bottom_ll_landspace);
        rotateLandImage = (ImageView) findViewById(R.id.play_changedirection_iv_landspace);
        rotateLandImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleOrientation();
            }
        });
        smallScreenLandImage = (ImageView) findViewById(R.id.play_smallscreen_iv_landspace);
        smallScreenLandImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving landscape through the small-screen button first rotates back to 0 and
                // then restores the chat panel, the same steps the back key takes.
                toggleOrientation();
                setSmallScreen(true);
            }
        });


        smallScreenImage = (ImageView) findViewById(R.id.play_smallscreen_iv);
        smallScreenImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSmallScreen(true);
            }
        });
        sendPictureImage = (ImageView) findViewById(R.id.play_send_picture);
        sendPictureImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isFastClick stops a quick double tap from opening two pickers.
                if (!CommonUtil.isFastClick()) {
                    photoPopup = CoverTypeWindow.create(PlayActivity.this);
                    photoPopup.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                    // The activity window is dimmed to alpha 0.7 while the picker is shown over
                    // it.
                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    lp.alpha = 0.7f;
                    getWindow().setAttributes(lp);
                }
            }
        });
    }

    /**
     * Parses one app-level message JSON. from holds the sender as JSON with userName, headUrl and
     * userType; to must equal groupId; msgbody holds type, seq, clientId and either content or
     * url. Type "1" becomes a text entry and "3" an image entry; other types, and unparseable
     * input, are ignored. Example:
     * {"to":G,"msgbody":"{\"type\":\"1\",\"content\":\"hi\",\"clientId\":7}"} adds a text entry
     * "hi" with client id 7 when G equals groupId.
     */
    protected void onMessageReceived(String res, boolean history) {
        System.out.println("msg analysis = " + res);
        JSONObject msg = null;
        try {
            msg = new JSONObject(res);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (msg != null) {
            String from = msg.optString("from");
            String to = msg.optString("to");
            String toType = msg.optString("toType");
            String msgBody = msg.optString("msgbody");
            if (to.equals(groupId)) {
                // A missing or unparseable from leaves the default User, which has no name, head
                // URL or type.
                User user = new User();
                if (from != null && !from.isEmpty()) {
                    JSONObject fromObj = null;
                    try {
                        fromObj = new JSONObject(from);
                        user = new User(fromObj.optString("userName"));
                        user.setHeadurl(fromObj.optString("headUrl"));
                        user.setUsertype(fromObj.optInt("userType"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (msgBody != null && !msgBody.isEmpty()) {
                    JSONObject msgBodyObj = null;
                    try {
                        msgBodyObj = new JSONObject(msgBody);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (msgBodyObj != null) {
                        String msgType = msgBodyObj.optString("type");
                        String seq = msgBodyObj.optString("seq");
                        long clientId = msgBodyObj.optLong("clientId");
                        if (msgType.equals("1")) {
                            String content = msgBodyObj.optString("content");
                            ChatMessage chat = new ChatMessage(user, content, ChatMessage.TEXT);
                            chat.setClientid(clientId);
                            addChatMessage(chat, history);
                        } else if (msgType.equals("3")) {
                            String url = msgBodyObj.optString("url");
                            // Backslashes are removed from the image URL before it is stored.
                            url = url.replace("\\", "");
                            ChatMessage sch = new ChatMessage(user, url, ChatMessage.IMAGE);
                            sch.setClientid(clientId);
                            addChatMessage(sch, history);
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1141 with non-null data uploads the returned Uri. Both 1141 and 1142 close the
        // picker popup if it is still showing.
        switch (requestCode) {
            case 1141:
                if (data != null)
                    uploadImage(data.getData());
                if (photoPopup != null && photoPopup.isShowing())
                    photoPopup.dismiss();
                break;
            case 1142:
                if (photoPopup != null && photoPopup.isShowing())
                    photoPopup.dismiss();
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // Both orientations share the same play and stop handlers; the two methods work out which
        // icons to swap.
        switch (v.getId()) {
            case R.id.play_play_iv:
            case R.id.play_play_iv_landspace:
                resumePlay();
                break;
            case R.id.play_stop_iv:
            case R.id.play_stop_iv_landspace:
                pausePlay();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, otherwise Android throws; the
        // flags keep the screen on and full-screen while the stream plays.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        setContentView(R.layout.activity_play);

        // Both requests post their replies to the handler, which processes them only after
        // onCreate returns, so initViews has bound the views before any reply is handled.
        if (this.getIntent() != null) {
            String courseId = this.getIntent().getStringExtra("courseId");
            sessionId = SharedPrefs.getString(this, "jsessionid", null);
            if (courseId != null && !courseId.isEmpty()) {
                loadCourse(courseId);
            } else {
                Toast.makeText(this, "课程信息有误！", Toast.LENGTH_SHORT).show();
                // finish does not return from onCreate, so loadLoginUser and initViews still run
                // after it.
                finish();
            }
        } else {
            Toast.makeText(this, "课程信息有误！", Toast.LENGTH_SHORT).show();
            finish();
        }

        loadLoginUser();
        initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the IM listener so that no message reaches the destroyed activity's lists.
        TIMManager.getInstance().removeMessageListener(messageListener);
        // onStop has paused the player already, so it is stopped whether or not it plays.
        if (livePlayer != null) {
            // stopPlay(true) stops the stream, and the video view is then released with it.
            livePlayer.stopPlay(true);
            playView.onDestroy();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key steps out one level at a time: landscape goes to portrait with chat,
        // portrait full screen goes back to chat, and only the chat view finishes the activity.
        // super is not called for the back key, so the default back action never runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (rotation == 270) {
                toggleOrientation();
                setSmallScreen(true);
                return false;
            } else {
                if (!chatLayout.isShown()) {
                    setSmallScreen(true);
                    return false;
                }else {
                    finish();
                    return false;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (livePlayer != null)
            livePlayer.resume();
        // The previous poller is asked to stop before a new one starts, so after every onResume
        // only the newest ticker drives refreshOnlineCount.
        if (poller != null)
            poller.requestStop();
        poller = new HeartbeatThread(new HeartbeatThread.HeartbeatCallback() {
            @Override
            public void tick() {
                refreshOnlineCount();
            }
        });
        poller.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pausing here pairs with the resume in onResume, so returning to the activity continues
        // the same stream.
        if (livePlayer != null && livePlayer.isPlaying())
            livePlayer.pause();
        if (poller != null) {
            poller.requestStop();
        }
    }
}
