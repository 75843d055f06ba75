/*
 * Shows gifts as rows of image, name and price, using an ArrayAdapter over the caller's gift list.
 * getView reuses a recycled row through a holder kept in the view tag and loads the gift image
 * from its URI string with Fresco.
 */
package com.zenvavio.shixunlive.adapter;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zenvavio.shixunlive.R;
import com.zenvavio.shixunlive.entity.Gift;

import java.io.File;
import java.util.List;

public class GiftAdapter extends ArrayAdapter {
    private List<Gift> gifts;
    private int layoutResId;
    private File cacheDir;
    private boolean enabled = true;

    public GiftAdapter(Context context, int layoutResId, List<Gift> gifts) {
        super(context, layoutResId, gifts);
        this.layoutResId = layoutResId;
        this.gifts = gifts;
        // The constructor makes sure a "cache" folder exists under external storage.
        cacheDir = new File(Environment.getExternalStorageDirectory(), "cache");
        if (!cacheDir.exists())
            cacheDir.mkdirs();
    }

    class GiftViewHolder {
        TextView nameView;
        TextView moneyView;
        SimpleDraweeView imageView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GiftViewHolder viewHolder = null;
        if (convertView == null) {
            // Inflated without a parent, so the root layout's own layout parameters are not
            // applied.
            convertView = LayoutInflater.from(getContext()).inflate(layoutResId, null);
            viewHolder = new GiftViewHolder();
            viewHolder.imageView = (SimpleDraweeView) convertView.findViewById(R.id.item_gift_iv);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.item_gift_name);
            viewHolder.moneyView = (TextView) convertView.findViewById(R.id.item_gift_money);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (GiftViewHolder) convertView.getTag();
        }
        // Positions past the end of the list return the view unchanged. A recycled view then keeps
        // whatever it showed before.
        if (gifts.size() > position) {
            Gift gift = gifts.get(position);
            viewHolder.nameView.setText(gift.getName());
            // The price is prefixed with a plus sign. For example, a price string "10" shows as
            // "+10".
            viewHolder.moneyView.setText("+" + gift.getPricetoString());
            viewHolder.imageView.setImageURI(Uri.parse(gifts.get(position).getImgstr()));
        }
        return convertView;
    }
}
