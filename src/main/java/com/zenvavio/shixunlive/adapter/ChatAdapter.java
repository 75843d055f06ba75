/*
 * Binds a list of chat messages to two row layouts: one for text messages and one for image
 * messages. getItemViewType picks the layout, and getView either inflates a new row or reuses a
 * recycled one through a holder stored as a view tag. It then fills in the sender, time, avatar
 * and ban-speak control. Clicks are passed to OnChatItemListener: status or resend icon taps,
 * ban-speak taps, and image taps. An image tap carries the index of the image among all image
 * messages, so the viewer can page through them.
 */
package com.zenvavio.shixunlive.adapter;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.zenvavio.shixunlive.R;
import com.zenvavio.shixunlive.entity.ChatMessage;
import com.zenvavio.shixunlive.entity.MyTime;

import java.io.File;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

public class ChatAdapter extends BaseAdapter {
    /**
     * The caller's list is held, not copied, so changes to it appear after the ListView is told to
     * refresh.
     */
    private List<ChatMessage> messages;
    private Context context;
    private boolean enabled = true;
    private OnChatItemListener listener;
    private File cacheDir;
    private boolean showBanControls = false;
    /**
     * This field is static, so it is shared by every ChatAdapter. Each constructor overwrites it,
     * and loadImage in every instance uses the size from the most recently built adapter.
     */
    private static int imageSize = 500;
    private List<String> imageUrls = new ArrayList<>();
    public ChatAdapter(Context context, List<ChatMessage> messages, int imageSize, boolean showBanSpeakControls, OnChatItemListener listener) {
        this.messages = messages;
        this.context = context;
        this.listener = listener;
        this.showBanControls = showBanSpeakControls;
        ChatAdapter.imageSize = imageSize;
        // Makes sure a "cache" folder exists under external storage when the adapter is built.
        cacheDir = new File(Environment.getExternalStorageDirectory(), "cache");
        if (!cacheDir.exists())
            cacheDir.mkdirs();
    }

    // Content type 1 marks an image message
    private void collectImageUrls() {
        // Rebuilds the list from scratch on each call, keeping the order the messages appear in.
        // For example, messages [text, image A, text, image B] give [A, B].
        imageUrls.clear();
        for (ChatMessage msg : messages) {
            if (msg.getContenttype() == ChatMessage.IMAGE)
                imageUrls.add(msg.getContent());
        }
    }

    /**
     * Downscales the decoded image to an imageSize by imageSize square before display. Passing the
     * view's old controller lets Fresco reuse it when a row is recycled instead of starting from
     * nothing.
     */
    public static void loadImage(Uri url, SimpleDraweeView view) {
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(url).setResizeOptions(new ResizeOptions(imageSize, imageSize)).build();
        DraweeController controller = Fresco.newDraweeControllerBuilder().setImageRequest(imageRequest).setOldController(view.getController()).setControllerListener(new BaseControllerListener()).build();
        view.setController(controller);
    }

    /**
     * The position of the tapped row is read from the view's tag, which getView sets to the
     * adapter position.
     */
    public interface OnChatItemListener {
        void onItemClick(View v);

        void onImageClick(int index, List<String> imgUrls);

        void onBanSpeakClick(ChatMessage msg);
    }

    class TextMessageHolder {
        TextView username;
        TextView contentText;
        ImageView statusIcon;
        TextView timeText;
        SimpleDraweeView avatarView;
        TextView banSpeakText;
    }

    class ImageMessageHolder {
        TextView username;
        SimpleDraweeView contentImageView;
        ImageView imageView;
        SimpleDraweeView avatarView;
        TextView timeText;
        TextView banSpeakText;
    }

    /**
     * When ban controls are off, the label is hidden and no click handler is set. When they are
     * on, the text and colour show the user's current ban state, and a tap passes the message to
     * the listener if one is set.
     */
    private void bindBanSpeak(final ChatMessage message, TextView textView) {
        if (showBanControls) {
            if (message.getUser().isBanSpeak()) {
                textView.setText("已被禁言");
                textView.setTextColor(textView.getResources().getColor(R.color.red));
            } else {
                textView.setText("禁言");
                textView.setTextColor(textView.getResources().getColor(R.color.blue));
            }
            textView.setVisibility(View.VISIBLE);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null)
                        listener.onBanSpeakClick(message);
                }
            });
        } else
            textView.setVisibility(View.GONE);
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int i) {
        return messages.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Must equal the number of distinct values getItemViewType returns (0 and 1) so the ListView
     * recycles each layout only into rows of the same type.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Any content type other than TEXT or IMAGE falls through to 0 and is drawn with the text
        // layout.
        ChatMessage msg = messages.get(position);
        int result = 0;
        if (msg.getContenttype() == ChatMessage.TEXT) {
            result = 0;
        } else if (msg.getContenttype() == ChatMessage.IMAGE) {
            result = 1;
        }
        return result;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ChatMessage message = messages.get(position);
        int type = getItemViewType(position);
        TextMessageHolder textMessageHolder = null;
        ImageMessageHolder imageMessageHolder = null;
        // A row is only inflated when no recycled view is passed in. Each holder is stored under
        // its own tag key, so a recycled view of the same type yields the holder built for its
        // layout.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            switch (type) {
                case 0:
                    convertView = inflater.inflate(R.layout.item_chat_text, parent, false);
                    textMessageHolder = new TextMessageHolder();
                    textMessageHolder.username = (TextView) convertView.findViewById(R.id.item_chat_text_username);
                    textMessageHolder.statusIcon = (ImageView) convertView.findViewById(R.id.item_chat_text_iv);
                    textMessageHolder.timeText = (TextView) convertView.findViewById(R.id.item_chat_text_time_tv);
                    textMessageHolder.contentText = (TextView) convertView.findViewById(R.id.item_chat_content);
                    textMessageHolder.avatarView = (SimpleDraweeView) convertView.findViewById(R.id.item_chat_text_headiv);
                    textMessageHolder.banSpeakText = (TextView) convertView.findViewById(R.id.item_chatmsg_banspeak_tv);
                    convertView.setTag(R.id.item_type_1, textMessageHolder);
                    break;
                case 1:
                    convertView = inflater.inflate(R.layout.item_chat_image, parent, false);
                    imageMessageHolder = new ImageMessageHolder();
                    imageMessageHolder.username = (TextView) convertView.findViewById(R.id.item_chat_image_username);
                    imageMessageHolder.contentImageView = (SimpleDraweeView) convertView.findViewById(R.id.item_chat_content_iv);
                    imageMessageHolder.timeText = (TextView) convertView.findViewById(R.id.item_chat_image_time_tv);
                    imageMessageHolder.imageView = (ImageView) convertView.findViewById(R.id.item_chat_image_iv);
                    imageMessageHolder.avatarView = (SimpleDraweeView) convertView.findViewById(R.id.item_chat_image_headiv);
                    imageMessageHolder.banSpeakText = (TextView) convertView.findViewById(R.id.item_chatmsg_banspeak_tv);
                    convertView.setTag(R.id.item_type_2, imageMessageHolder);
                    break;
            }
        } else {
            // The type check is enough to pick the holder because the ListView only hands back a
            // recycled view of the same view type.
            switch (type) {
                case 0:
                    textMessageHolder = (TextMessageHolder) convertView.getTag(R.id.item_type_1);
                    break;
                case 1:
                    imageMessageHolder = (ImageMessageHolder) convertView.getTag(R.id.item_type_2);
                    break;
            }
        }
        switch (type) {
            case 0:
                textMessageHolder.username.setText(message.getUser().getName() + ":");
                textMessageHolder.contentText.setText(message.getContent());
                // The client id is used as a millisecond timestamp and shown through MyTime.
                String time = new MyTime(new Date(message.getClientid())).toString();
                textMessageHolder.timeText.setText(time);
                // Stores the position on the icon so the single click handler can find which
                // message's status icon was tapped.
                textMessageHolder.statusIcon.setTag(position);
                textMessageHolder.statusIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onItemClick(view);
                    }
                });
                bindBanSpeak(messages.get(position), textMessageHolder.banSpeakText);
                // With no avatar URL the image is cleared explicitly, so a recycled row does not
                // keep the previous sender's avatar.
                if (message.getUser().getHeadurl() != null)
                    textMessageHolder.avatarView.setImageURI(Uri.parse(message.getUser().getHeadurl()));
                else
                    textMessageHolder.avatarView.setImageURI((Uri) null);
                // Finished hides the icon and stops its animation. Sending shows a spinning wait
                // icon. Failed shows a static resend icon, and its animation is cleared because
                // the row may have been in the sending state before.
                if (message.getChatmessagetype() == ChatMessage.Chatmessagetype.finished) {
                    textMessageHolder.statusIcon.clearAnimation();
                    textMessageHolder.statusIcon.setVisibility(View.GONE);
                } else if (message.getChatmessagetype() == ChatMessage.Chatmessagetype.sending) {//发送中
                    textMessageHolder.statusIcon.setVisibility(View.VISIBLE);
                    textMessageHolder.statusIcon.setImageResource(R.mipmap.wait);
                    Animation ra = AnimationUtils.loadAnimation(context, R.anim.circle);
                    textMessageHolder.statusIcon.startAnimation(ra);
                } else if (message.getChatmessagetype() == ChatMessage.Chatmessagetype.failed) {//发送失败
                    textMessageHolder.statusIcon.setVisibility(View.VISIBLE);
                    textMessageHolder.statusIcon.clearAnimation();
                    textMessageHolder.statusIcon.setImageResource(R.mipmap.resend);
                }
                break;
            case 1:
                imageMessageHolder.username.setText(message.getUser().getName() + ":");
                imageMessageHolder.imageView.setTag(position);
                imageMessageHolder.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onItemClick(view);
                    }
                });
                bindBanSpeak(messages.get(position), imageMessageHolder.banSpeakText);

                String timestr = new MyTime(new Date(message.getClientid())).toString();
                imageMessageHolder.timeText.setText(timestr);
                if (message.getUser().getHeadurl() != null)
                    imageMessageHolder.avatarView.setImageURI(Uri.parse(message.getUser().getHeadurl()));
                else
                    imageMessageHolder.avatarView.setImageURI((Uri) null);

                // The image URL is the message content itself, so image messages carry a URI
                // string rather than text.
                loadImage(Uri.parse(message.getContent()), imageMessageHolder.contentImageView);
                // Rebuilt on every image-row bind, so the list reflects the messages as they are
                // when the row is drawn.
                collectImageUrls();
                imageMessageHolder.contentImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // indexOf returns the first match. If two messages share a URL, tapping
                        // the second opens the viewer at the first one's index. With urls [A, B],
                        // tapping B opens at 1.
                        listener.onImageClick(imageUrls.indexOf(message.getContent()), imageUrls);
                    }
                });
                break;
        }
        return convertView;
    }
}
