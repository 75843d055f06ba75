/*
 * Supplies the pages of a full-screen image viewer built on rollviewpager's StaticPagerAdapter.
 * Each page shows one image URL in a zoomable view with a "n/total" counter. Tapping the image or
 * the return icon calls PageListener.onClose, so the host can dismiss the viewer.
 */
package com.zenvavio.shixunlive.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.jude.rollviewpager.adapter.StaticPagerAdapter;
import com.zenvavio.shixunlive.R;
import com.zenvavio.shixunlive.view.PinchImageView;

import java.util.List;

public class ImagePagerAdapter extends StaticPagerAdapter {
    private List<String> imageUrls;
    private Context context;
    private PageListener listener;

    class PageHolder {
        ImageView returnIcon;
        PinchImageView pageImage;
        TextView pageText;
    }

    public interface PageListener {
        void onClose();
    }

    public ImagePagerAdapter(Context context, List<String> imageUrls, PageListener listener) {
        super();
        this.imageUrls = imageUrls;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public View getView(ViewGroup container, int position) {
        System.out.println("position = ====" + position);
        String url = imageUrls.get(position);
        // A new page view and holder are built on every call. Nothing is cached or reused between
        // pages.
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.item_imglooppage, null);
        PageHolder holder = new PageHolder();
        holder.returnIcon = (ImageView) view.findViewById(R.id.item_looppage_return_iv);
        holder.pageImage = (PinchImageView) view.findViewById(R.id.item_looppage_page_iv);
        holder.pageText = (TextView) view.findViewById(R.id.item_looppage_page_tv);
        // The counter is one-based. Position 2 of 5 images shows "3/5".
        holder.pageText.setText((position + 1) + "/" + imageUrls.size());
        holder.pageImage.setImageURI(Uri.parse(url));
        // Scales the whole image to fit inside the view without cropping.
        holder.pageImage.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        // A single tap on the image closes the viewer as well as the return icon.
        holder.pageImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onClose();
            }
        });
        holder.returnIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                System.out.println("click return -------");
                listener.onClose();
            }
        });
        return view;
    }


    @Override
    public int getCount() {
        return imageUrls.size();
    }
}
