/*
 * Binds Lesson objects into list rows that show a cover, title, price, date and either a sign-up
 * count or a review status. Each row has a delete area and a main surface area, and clicks on both
 * go to a LessonListener. Both areas are tagged with the row position so the listener can find the
 * lesson. Rows reuse their views through a holder stored in the view's tag.
 */
package com.zenvavio.shixunlive.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zenvavio.shixunlive.R;
import com.zenvavio.shixunlive.entity.Lesson;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LessonAdapter2 extends ArrayAdapter {
    private List<Lesson> lessons;
    private int layoutResId;
    private Context context;
    private LessonListener listener;
    private boolean enabled = true;
    private String coverLoadTag = "load lesson cover";
    private Map<String,Bitmap> bitmapCache = new HashMap<>();
    private File cacheDir;

    /**
     * Also creates a directory named cache under external storage when it does not exist.
     */
    public LessonAdapter2(Context context, int layoutResId, List<Lesson> lessons, LessonListener listener){
        super(context,layoutResId,lessons);
        this.layoutResId = layoutResId;
        this.lessons = lessons;
        this.listener = listener;
        this.context = context;
        cacheDir = new File(Environment.getExternalStorageDirectory(),"cache");
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final LessonViewHolder holder;
        // A null convertView means a new row, so it is inflated and its child views are looked up
        // once; a recycled row gets its holder back from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(layoutResId, null);
            holder = new LessonViewHolder();
            holder.coverImage = (SimpleDraweeView)convertView.findViewById(R.id.item_classroom_iv);
            holder.dateText = (TextView) convertView.findViewById(R.id.item_classroom_date_tv);
            holder.priceText = (TextView) convertView.findViewById(R.id.item_classroom_price);
            holder.titleText = (TextView) convertView.findViewById(R.id.item_classroom_title);
            holder.peopleNumberText = (TextView) convertView.findViewById(R.id.item_classroom_poeple_number);
            holder.swipeLayout = (SwipeLayout) convertView.findViewById(R.id.item_unauditedcl_sl);
            holder.deleteLayout = (LinearLayout) convertView.findViewById(R.id.item_auditedcl_delete_ll);
            holder.surfaceLayout = (LinearLayout) convertView.findViewById(R.id.item_auditedcl_surface_ll);
            convertView.setTag(holder);
        }else{
            holder = (LessonViewHolder)convertView.getTag();
        }
        // Binding happens only for positions inside the lessons list.
        if(position < lessons.size()){
            Lesson lesson = lessons.get(position);
            holder.titleText.setText(lesson.getTitle());
            // The price string is shown only when it exists and the price is above 0; a zero,
            // negative or missing price shows "for free". Both branches set the text because a
            // reused row may still hold another lesson's price.
            if(lesson.getPricetoString() != null && lesson.getPrice() > 0){
                holder.priceText.setText(lesson.getPricetoString());
            }else{
                holder.priceText.setText("for free");
            }
            holder.dateText.setText(lesson.getDatetoString());
            // The sign-up count is the default. Audit status 2 replaces it with 待审核 and status 4
            // with 审核不通过; any other status keeps the count.
            holder.peopleNumberText.setText(lesson.getPeoplenumber() + "人已报名");
            if(lesson.getAuditStatus() == 2){
                holder.peopleNumberText.setText("待审核");
            }else if(lesson.getAuditStatus() == 4){
                holder.peopleNumberText.setText("审核不通过");
            }
            holder.swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
            // Swiping is turned off, so dragging does not reveal the delete area in this adapter.
            holder.swipeLayout.setSwipeEnabled(false);

            // Tags and listeners are set again on every bind, because a recycled row may now stand
            // for a different position.
            holder.deleteLayout.setTag(position);
            holder.deleteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onDeleteClick(v);
                }
            });
            holder.surfaceLayout.setTag(position);
            holder.surfaceLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onSurfaceClick(v);
                }
            });
            // Uri.parse is called only on a non-null string; a lesson with no URL hands null to
            // the view.
            holder.coverImage.setImageURI(lesson.getImg_url_str() == null ? null : Uri.parse(lesson.getImg_url_str()));
        }

        return convertView;
    }

    class LessonViewHolder {
        SimpleDraweeView coverImage;
        TextView dateText;
        TextView priceText;
        TextView titleText;
        TextView peopleNumberText;
        LinearLayout deleteLayout;
        LinearLayout surfaceLayout;
        SwipeLayout swipeLayout;
    }
    /**
     * Each method receives the tapped area, whose tag holds the row position.
     */
    public interface LessonListener {
        abstract void onSurfaceClick(View v);
        abstract void onDeleteClick(View v);
    }
}
