/*
 * Feeds a looping banner pager with one page per image URL, each page showing its image through a
 * Fresco view plus a delete icon. The icon carries its page index as a tag and forwards clicks to
 * the caller's ItemClickListener, which reads the index back with getTag.
 */
package com.zenvavio.shixunlive.adapter;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jude.rollviewpager.RollPagerView;
import com.jude.rollviewpager.adapter.LoopPagerAdapter;
import com.zenvavio.shixunlive.R;

import java.util.List;

public class BannerAdapter extends LoopPagerAdapter {
    private ItemClickListener listener;
    private Context context;
    private Handler handler;
    private List<String> imageUrls;

    public BannerAdapter(Context context, RollPagerView rollPager, List<String> imageUrls, Handler handler, ItemClickListener listener) {
        super(rollPager);
        this.imageUrls = imageUrls;
        this.context = context;
        this.handler = handler;
        this.listener = listener;
    }

    @Override
    public int getRealCount() {
        return imageUrls.size();
    }

    @Override
    public View getView(ViewGroup container, final int position) {
        // position indexes imageUrls directly, so it must stay below getRealCount.
        final String imageUrl = imageUrls.get(position);
        // A fresh page is inflated on every call; the holder is only a local grouping and is not
        // kept for reuse.
        View itemView = LayoutInflater.from(container.getContext()).inflate(R.layout.item_looppage, null);
        final BannerViewHolder holder = new BannerViewHolder();
        holder.deleteIcon = (ImageView)itemView.findViewById(R.id.cprofile_delete_iv);
        holder.pageImage = (SimpleDraweeView) itemView.findViewById(R.id.item_looppage_page_iv);
        holder.pageImage.setImageURI(Uri.parse(imageUrl));
        // Tagging with the position lets a single listener tell which page's icon was tapped.
        holder.deleteIcon.setTag(position);
        holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(v);
            }
        });
        return itemView;
    }
    class BannerViewHolder {
        ImageView deleteIcon;
        SimpleDraweeView pageImage;
    }
    public interface ItemClickListener {
        abstract void onItemClick(View v);
    }
}
