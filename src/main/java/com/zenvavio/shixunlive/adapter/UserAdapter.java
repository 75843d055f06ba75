/*
 * Lists users by name with an ArrayAdapter over the caller's list, reusing recycled rows through a
 * holder in the view tag. A divider is shown above every row except the first.
 */
package com.zenvavio.shixunlive.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvavio.shixunlive.R;
import com.zenvavio.shixunlive.entity.User;

import java.util.List;

public class UserAdapter extends ArrayAdapter {
    private List<User> users;
    private int layoutResId;
    private boolean enabled = true;

    class UserViewHolder {
        ImageView avatarView;
        ImageView lineView;
        TextView nameView;
    }

    public UserAdapter(Context context, int layoutResId, List<User> users) {
        super(context, layoutResId, users);
        this.layoutResId = layoutResId;
        this.users = users;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The user is fetched before any view work, so an out-of-range position fails here.
        User user = users.get(position);
        UserViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(layoutResId, null);
            viewHolder = new UserViewHolder();
            viewHolder.avatarView = (ImageView) convertView.findViewById(R.id.item_windowpeople_iv);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.item_windowpeople_tv);
            viewHolder.lineView = (ImageView) convertView.findViewById(R.id.item_windowpeople_line_iv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (UserViewHolder) convertView.getTag();
        }
        // The divider is set both ways because a recycled first-row view may have had it visible.
        if (position == 0)
            viewHolder.lineView.setVisibility(View.GONE);
        else
            viewHolder.lineView.setVisibility(View.VISIBLE);

        viewHolder.nameView.setText(user.getName());
        return convertView;
    }
}
