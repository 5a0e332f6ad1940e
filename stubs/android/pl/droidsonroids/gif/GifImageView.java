/*
 * Stand-in for android-gif-drawable's GifImageView: an ImageView whose image from android:src
 * is handed out as a GifDrawable.
 */
package pl.droidsonroids.gif;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView {

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getDrawable() instanceof BitmapDrawable) {
            setImageDrawable(new GifDrawable(getResources(), ((BitmapDrawable) getDrawable()).getBitmap()));
        }
    }
}
