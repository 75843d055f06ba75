/*
 * Shows lesson titles as a selectable list with an ArrayAdapter over the caller's list. getView
 * reuses rows through a holder in the view tag. It highlights each row from the lesson's own
 * selected flag: blue text on white when selected, black on light gray otherwise. Taps on a title
 * go to LessonSelectListener with the row position in the view's tag.
 */
package com.zenvavio.shixunlive.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvavio.shixunlive.R;
import com.zenvavio.shixunlive.entity.Lesson;

import java.util.List;

public class LessonSelectAdapter extends ArrayAdapter {

    private List<Lesson> lessons;
    private int layoutResId;
    private boolean enabled = true;
    private int selectedIndex;
    private LessonSelectListener listener;

    class LessonItemHolder {
        TextView titleView;
        LinearLayout layoutView;
    }

    public interface LessonSelectListener {
        void onItemClick(View view);
    }

    public LessonSelectAdapter(Context context, int layoutResId, List<Lesson> lessons, LessonSelectListener listener, int selectedIndex) {
        super(context, layoutResId, lessons);
        this.layoutResId = layoutResId;
        this.lessons = lessons;
        this.listener = listener;
        this.selectedIndex = selectedIndex;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Read through ArrayAdapter.getItem, which indexes the same list passed to the
        // constructor.
        Lesson lesson = (Lesson) getItem(position);
        LessonItemHolder hold = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(layoutResId, null);
            hold = new LessonItemHolder();
            hold.titleView = (TextView) convertView.findViewById(R.id.item_lv1_tv);
            hold.layoutView = (LinearLayout) convertView.findViewById(R.id.item_lv1_ll);
            convertView.setTag(hold);
        } else {
            hold = (LessonItemHolder) convertView.getTag();
        }
        hold.titleView.setText(lesson.getTitle());
        // The listener reads this tag to learn which lesson was tapped.
        hold.titleView.setTag(position);
        hold.titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemClick(view);
            }
        });
        // The highlight follows each Lesson's isselect flag. Changing the selection means updating
        // those flags and refreshing the list.
        if (lesson.isselect()) {
            hold.titleView.setTextColor(convertView.getResources().getColor(R.color.blue));
            hold.layoutView.setBackgroundColor(convertView.getResources().getColor(R.color.white));
        } else {
            hold.titleView.setTextColor(convertView.getResources().getColor(R.color.black));
            hold.layoutView.setBackgroundColor(convertView.getResources().getColor(R.color.lightgray));
        }
        return convertView;
    }
}
