/*
 * Decodes a GIF resource with Movie and, on every draw, shows the frame for the time elapsed since
 * the first draw, scaled to fit and centred. Each draw invalidates again, so the animation keeps
 * running. When Movie returns null, the image goes through the normal ImageView bitmap path and
 * onDraw defers to the superclass.
 */
package com.soltadex.trafficreport;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Plays an animated GIF resource. Where Movie cannot decode it, the GIF's first frame shows still.
 */
public class AnimatedGifImageView extends ImageView {

    /**
     * setAnimatedGif converts this constant with ScaleType.valueOf by name, so each constant's
     * name must match a ScaleType constant.
     */
    public enum TYPE {FIT_CENTER}

    private Movie movie;
    /**
     * Uptime in milliseconds of the first draw after a load. A value of 0 means not started yet,
     * and onDraw then sets it.
     */
    private long movieStart;

    public AnimatedGifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAnimatedGif(int resId, TYPE type) {
        setScaleType(ScaleType.valueOf(type.name()));
        movie = Movie.decodeStream(getResources().openRawResource(resId));
        if (movie == null) {
            setImageBitmap(BitmapFactory.decodeResource(getResources(), resId));
        } else {
            // Movie draws only on a software canvas.
            setLayerType(LAYER_TYPE_SOFTWARE, null);
            movieStart = 0;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (movie == null || movie.width() <= 0 || movie.height() <= 0) {
            super.onDraw(canvas);
            return;
        }
        long now = SystemClock.uptimeMillis();
        if (movieStart == 0)
            movieStart = now;
        // A GIF that reports duration 0 loops over 1000 ms. For example, 2500 ms elapsed with
        // duration 1000 shows the frame at 500.
        int duration = movie.duration() > 0 ? movie.duration() : 1000;
        movie.setTime((int) ((now - movieStart) % duration));

        // FIT_CENTER: the whole frame, scaled to fit and centred.
        float scale = Math.min((float) getWidth() / movie.width(), (float) getHeight() / movie.height());
        canvas.save();
        // The offsets centre the scaled frame. A 200x100 movie in a 400x400 view gets scale min(2,
        // 4) = 2, so it fills 400x200 and is moved down by (400-200)/2 = 100.
        canvas.translate((getWidth() - movie.width() * scale) / 2, (getHeight() - movie.height() * scale) / 2);
        canvas.scale(scale, scale);
        movie.draw(canvas, 0, 0);
        canvas.restore();
        // Invalidating inside onDraw asks for the next frame, so frames keep coming for as long as
        // the view is drawn.
        invalidate();
    }
}
