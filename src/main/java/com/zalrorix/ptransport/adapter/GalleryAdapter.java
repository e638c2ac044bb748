/*
 * Supplies one image cell per path in filePaths to a grid or list. The count, item and id come
 * straight from the array. getView reuses a recycled ImageView when it is given one and otherwise
 * builds a new one, then decodes that position's file at reduced size into it.
 */
package com.zalrorix.ptransport.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/**
 * Down-sampled thumbnails of the given photo files for the gallery grid.
 */
public class GalleryAdapter extends BaseAdapter {

    private final Context context;
    private final String[] filePaths;

    public GalleryAdapter(Context context, String[] filePaths) {
        this.context = context;
        this.filePaths = filePaths;
    }

    @Override
    public int getCount() {
        return filePaths.length;
    }

    @Override
    public Object getItem(int position) {
        return filePaths[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(context);
            // 100 density-independent pixels in device pixels, e.g. 200 px on a density-2 screen;
            // the width fills the column.
            int size = (int) (100 * context.getResources().getDisplayMetrics().density);
            imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes at one eighth of each side, so a 4000×3000 photo becomes 500×375 and needs 1/64
        // of the memory.
        options.inSampleSize = 8;
        // The file is decoded again on every call, even for a reused view. A null result from an
        // unreadable file clears the cell instead of leaving the previous picture.
        imageView.setImageBitmap(BitmapFactory.decodeFile(filePaths[position], options));
        return imageView;
    }
}
