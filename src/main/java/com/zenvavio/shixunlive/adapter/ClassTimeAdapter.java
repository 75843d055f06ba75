/*
 * Shows a list of class-time entries in three row layouts chosen by the numeric type code of each
 * Classtime: a "no time" row, an "add" row, and a single-class row with change and delete buttons.
 * getView reuses recycled rows through holders stored under per-type tag keys. It fills the text
 * from Classtime.toString and passes button taps, with the row position in the view tag, to
 * ClassTimeListener.
 */
package com.zenvavio.shixunlive.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvavio.shixunlive.R;
import com.zenvavio.shixunlive.entity.Classtime;

import java.util.List;

public class ClassTimeAdapter extends BaseAdapter {
    private List<Classtime> classtimes;
    private Context context;
    /**
     * A shared callback for both the change and delete buttons. The receiver tells them apart by
     * the tapped view and reads the row position from its tag.
     */
    private ClassTimeListener listener;
    private boolean enabled = true;

    public interface ClassTimeListener {
        void onActionClick(View view);
    }

    public ClassTimeAdapter(Context context, List<Classtime> classtimes, ClassTimeListener listener) {
        this.classtimes = classtimes;
        this.listener = listener;
        this.context = context;
    }

    /**
     * Only swaps the reference. The caller must still call notifyDataSetChanged for the ListView
     * to redraw with the new list.
     */
    public void setClasstimes(List<Classtime> classtimes) {
        this.classtimes = classtimes;
    }

    @Override
    public int getCount() {
        return classtimes.size();
    }

    @Override
    public Object getItem(int i) {
        return classtimes.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getViewTypeCount() {
        // Matches the three values 0, 1 and 2 that getItemViewType can return.
        return 3;
    }

    // Type 9 shows the no-time row, 7 and 8 the add row, 6 and 5 a single class row
    @Override
    public int getItemViewType(int position) {
        // Any type code not listed falls back to 0 and shows the no-time layout. For example, a
        // code of 3 renders as the no-time row.
        return classtimes.get(position).getType() == 9 ? 0
                : classtimes.get(position).getType() == 7 ? 1
                : classtimes.get(position).getType() == 8 ? 1
                : classtimes.get(position).getType() == 6 ? 2
                : classtimes.get(position).getType() == 5 ? 2 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NoClassHolder noClassHolder = null;
        AddClassHolder addClassHolder = null;
        OnceClassHolder onceClassHolder = null;
        int type = getItemViewType(position);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A recycled view is only handed back for the same view type, so the cast from the
        // type-specific tag key matches its layout.
        if (convertView == null) {
            switch (type) {
                case 0:
                    convertView = inflater.inflate(R.layout.item_classtime_notime, parent, false);
                    noClassHolder = new NoClassHolder();
                    noClassHolder.noClassText = (TextView) convertView.findViewById(R.id.item_noclass);
                    convertView.setTag(R.id.item_type_1, noClassHolder);
                    break;
                case 1:
                    convertView = inflater.inflate(R.layout.item_classtime_add, parent, false);
                    addClassHolder = new AddClassHolder();
                    addClassHolder.addText = (TextView) convertView.findViewById(R.id.item_classtime_add_tv);
                    addClassHolder.lineView = (ImageView) convertView.findViewById(R.id.item_classtime_add_line);
                    convertView.setTag(R.id.item_type_2, addClassHolder);
                    break;
                case 2:
                    convertView = inflater.inflate(R.layout.item_classtime_onceclass, parent, false);
                    onceClassHolder = new OnceClassHolder();
                    onceClassHolder.noText = (TextView) convertView.findViewById(R.id.item_classtime_once_no);
                    onceClassHolder.timeText = (TextView) convertView.findViewById(R.id.item_classtime_once_time);
                    onceClassHolder.changeButton = (TextView) convertView.findViewById(R.id.item_classtime_once_change);
                    onceClassHolder.deleteButton = (TextView) convertView.findViewById(R.id.item_classtime_once_delete);
                    onceClassHolder.lineView = (ImageView) convertView.findViewById(R.id.item_classtime_once_line);
                    convertView.setTag(R.id.item_type_3, onceClassHolder);
                    break;
            }
        } else {
            switch (type) {
                case 0:
                    noClassHolder = (NoClassHolder) convertView.getTag(R.id.item_type_1);
                    break;
                case 1:
                    addClassHolder = (AddClassHolder) convertView.getTag(R.id.item_type_2);
                    break;
                case 2:
                    onceClassHolder = (OnceClassHolder) convertView.getTag(R.id.item_type_3);
                    break;
            }
        }
        // Hides the divider above the first single-class row. Later rows show it, and the
        // visibility is set both ways because recycled rows keep their old setting.
        if (onceClassHolder != null) {
            if (position == 0)
                onceClassHolder.lineView.setVisibility(View.GONE);
            else
                onceClassHolder.lineView.setVisibility(View.VISIBLE);
        }
        Classtime ct = classtimes.get(position);
        switch (type) {
            case 0:
                // The row text for every layout comes from the Classtime's own toString.
                noClassHolder.noClassText.setText(ct.toString());
                break;
            case 1:
                addClassHolder.addText.setText(ct.toString());
                break;
            case 2:
                // The number label is always hidden in this layout. Only the time text is shown.
                onceClassHolder.noText.setVisibility(View.GONE);
                onceClassHolder.timeText.setText(classtimes.get(position).toString());
                // The position travels in the button's tag, which lets one listener method serve
                // every row.
                onceClassHolder.changeButton.setTag(position);
                onceClassHolder.changeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onActionClick(view);
                    }
                });
                onceClassHolder.deleteButton.setTag(position);
                onceClassHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onActionClick(view);
                    }
                });
                break;
        }
        return convertView;
    }

    class NoClassHolder {
        TextView noClassText;
    }

    class AddClassHolder {
        TextView addText;
        ImageView lineView;
    }

    class OnceClassHolder {
        TextView noText;
        TextView timeText;
        TextView changeButton;
        TextView deleteButton;
        ImageView lineView;
    }
}
