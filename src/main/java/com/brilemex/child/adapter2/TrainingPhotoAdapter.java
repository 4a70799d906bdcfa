/*
 * Makes square photo cells without a layout file. When there is no view to recycle, a new
 * ImageView of width by width with centre crop is created. Every bind loads the photo's URL into
 * it with shared display options.
 */
package com.brilemex.child.adapter2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.brilemex.child.entity.TrainingPhoto;
import com.brilemex.child.helper.Utilities;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Square photo cells of the given width for a training's photo grids.
 */
public class TrainingPhotoAdapter extends OneDataSourceAdapter<TrainingPhoto> {

    private Context context;
    /**
     * Side length in pixels used for both dimensions, so cells are square whatever the photo's
     * shape.
     */
    private int width;
    private DisplayImageOptions options;

    public TrainingPhotoAdapter(Context context, int width) {
        this.context = context;
        this.width = width;
        options = Utilities.getOptions();
    }

    @Override
    public int getCount() {
        return getDataSource().size();
    }

    @Override
    public TrainingPhoto getItem(int index) {
        return getDataSource().get(index);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            ImageView image = new ImageView(context);
            // AbsListView.LayoutParams is the params type that a list or grid gives its children,
            // so the cell keeps this fixed size inside the grid.
            image.setLayoutParams(new AbsListView.LayoutParams(width, width));
            // Fills the square and trims the overflow. For example, a 400x200 photo in a 100 cell
            // is scaled to 200x100, and the middle 100 columns are kept.
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            view = image;
        }
        ImageLoader.getInstance().displayImage(getItem(position).getUrl(), (ImageView) view, options);
        return view;
    }
}
