/*
 * Lists lessons as rows with a cover image, title, price, date, sign-up count or audit status, and
 * an invite marker, using an ArrayAdapter over the caller's list. getView reuses recycled rows
 * through a holder in the view tag. It loads the cover through loadCover, which asks Fresco to
 * decode it at the row's thumbnail size.
 */
package com.zenvavio.shixunlive.adapter;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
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
import com.zenvavio.shixunlive.util.CommonUtil;
import com.zenvavio.shixunlive.entity.Lesson;

import java.io.File;
import java.util.List;

public class LessonAdapter extends ArrayAdapter {
    private List<Lesson> lessons;
    private int layoutResId;
    private File cacheDir;
    private Context context;
    private String loadingCoverText = "load lesson cover";
    private boolean enabled = true;

    class LessonViewHolder {
        SimpleDraweeView coverView;
        TextView titleText;
        TextView priceText;
        TextView dateText;
        TextView peopleNumberText;
        ImageView inviteIcon;
    }

    /**
     * Besides storing the list, the constructor makes sure a "cache" folder exists under external
     * storage.
     */
    public LessonAdapter(Context context, int layoutResId, List<Lesson> lessons) {
        super(context, layoutResId, lessons);
        this.layoutResId = layoutResId;
        this.lessons = lessons;
        this.context = context;
        cacheDir = new File(Environment.getExternalStorageDirectory(), "cache");
        if (!cacheDir.exists())
            cacheDir.mkdirs();
    }

    /**
     * Decodes the cover at 130 by 104 dp converted to pixels for this device, so large source
     * images are not decoded at full size. The old controller is passed in so a recycled row's
     * controller can be reused.
     */
    public void loadCover(Uri url, SimpleDraweeView view) {
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(url).setResizeOptions(new ResizeOptions(CommonUtil.dp2px(context, 130.0F), CommonUtil.dp2px(context, 104.0F))).build();
        DraweeController controller = Fresco.newDraweeControllerBuilder().setImageRequest(imageRequest).setOldController(view.getController()).setControllerListener(new BaseControllerListener()).build();
        view.setController(controller);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LessonViewHolder lessonViewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(layoutResId, null);
            lessonViewHolder = new LessonViewHolder();
            lessonViewHolder.coverView = (SimpleDraweeView) convertView.findViewById(R.id.item_classroom_iv);
            lessonViewHolder.dateText = (TextView) convertView.findViewById(R.id.item_classroom_date_tv);
            lessonViewHolder.priceText = (TextView) convertView.findViewById(R.id.item_classroom_price);
            lessonViewHolder.titleText = (TextView) convertView.findViewById(R.id.item_classroom_title);
            lessonViewHolder.peopleNumberText = (TextView) convertView.findViewById(R.id.item_classroom_poeple_number);
            lessonViewHolder.inviteIcon = (ImageView) convertView.findViewById(R.id.item_classroom_invite_iv);
            convertView.setTag(lessonViewHolder);
        } else {
            lessonViewHolder = (LessonViewHolder) convertView.getTag();
        }
        // Positions beyond the list leave the row as it was.
        if (position < lessons.size()) {
            Lesson lesson = lessons.get(position);
            lessonViewHolder.titleText.setText(lesson.getTitle());
            // A price is shown only when its string is non-null and the value is above zero. A
            // price of 0.0 or a null string shows "for free".
            if (lesson.getPricetoString() != null && lesson.getPrice() > 0.0F)
                lessonViewHolder.priceText.setText(lesson.getPricetoString());
            else
                lessonViewHolder.priceText.setText("for free");
            lessonViewHolder.dateText.setText(lesson.getDatetoString());
            // Sets the sign-up count first. Audit status 2 or 4 then replaces it with "pending
            // review" or "review rejected", so those states win over the count.
            lessonViewHolder.peopleNumberText.setText(lesson.getPeoplenumber() + "人已报名");
            if (lesson.getAuditStatus() == 2)
                lessonViewHolder.peopleNumberText.setText("待审核");
            else if (lesson.getAuditStatus() == 4)
                lessonViewHolder.peopleNumberText.setText("审核不通过");
            // No image request is made when the cover URL is null.
            if (lesson.getImg_url_str() != null)
                loadCover(Uri.parse(lesson.getImg_url_str()), lessonViewHolder.coverView);
            // The invite marker is set both ways because recycled rows keep their earlier
            // visibility.
            if (lesson.isinvite())
                lessonViewHolder.inviteIcon.setVisibility(View.VISIBLE);
            else
                lessonViewHolder.inviteIcon.setVisibility(View.GONE);
        }
        return convertView;
    }
}
