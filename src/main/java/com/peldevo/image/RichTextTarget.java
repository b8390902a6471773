package com.peldevo.image;

import android.graphics.Bitmap;
import android.view.View;

import com.peldevo.widgets.RichTextView;

/**
 * <p>
 * Target callback for drawables of RichTextView.
 * </p>
 * <p>
 * If the tag of the view is unset or equals the url, this class will
 * set the loaded bitmap to view.
 * </p>
 */
public final class RichTextTarget extends BitmapHandler {
    private RichTextView view;
    private String url;

    public RichTextTarget(RichTextView view, String url) {
        super(url);
        this.view = view;
        this.url = url;
        // A null view is allowed; isLoadable then returns false.
        if(this.view != null){
            this.view.setTag(url);
        }
    }

    @Override
    public final boolean isLoadable(Bitmap bitmap) {
        boolean success = super.isLoadable(bitmap);
        if (success && view != null) {
            String tag = (String) view.getTag();
            // This parses as (bitmap != null && tag == null) || url.equals(tag): an untagged view,
            // or one tagged with this url, gets the bitmap.
            if(bitmap != null && tag == null 
                    || url.equals(tag)){
                view.setImageBitmap(bitmap);
                view.setVisibility(View.VISIBLE);
                view.setTag(tag);
                success = true;
            }
        } else {
            success = false;
        }
        // One-shot: later calls return false and touch no view.
        view = null;
        return success;
    }
    
    
}
