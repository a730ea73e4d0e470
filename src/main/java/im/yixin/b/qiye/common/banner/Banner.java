/*
 * Shows a list of images in a ViewPager that fills this frame and moves to the next page every
 * DELAY milliseconds. start() installs a fresh adapter that builds one center-cropped ImageView
 * per entry of imageUrls, loads it through imageLoader and reports taps to bannerClickListener,
 * then posts the turn runnable on a main-thread handler. The runnable posts itself again after
 * each step while there are at least two images. Removing it in start() and on detach keeps at
 * most one chain of posts alive.
 */
package im.yixin.b.qiye.common.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import im.yixin.b.qiye.common.banner.listener.BannerClickListener;
import im.yixin.b.qiye.common.banner.loader.BannerImageLoader;

/**
 * A row of banner images that turn by themselves every few seconds; set imageUrls, imageLoader
 * and bannerClickListener, then call start().
 */
public class Banner extends FrameLayout {

    /**
     * Milliseconds between page turns, and also the wait before the first turn after start().
     */
    private static final long DELAY = 4000;

    /** The images: URLs or drawable:// URIs. */
    public List<?> imageUrls = new ArrayList<Object>();

    public BannerImageLoader imageLoader = new BannerImageLoader();

    /** 0: images only. */
    public int bannerStyle;

    public BannerClickListener bannerClickListener;

    private final ViewPager pager;

    /**
     * Bound to the main looper so the runnable's setCurrentItem runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            int count = imageUrls == null ? 0 : imageUrls.size();
            if (count > 1) {
                // Wraps with modulo: with 3 images, page 2 goes to (2 + 1) % 3 = 0, back to the
                // first. With one image or none the runnable is not posted again, so turning stops
                // until start() is called once more.
                pager.setCurrentItem((pager.getCurrentItem() + 1) % count, true);
                handler.postDelayed(this, DELAY);
            }
        }
    };

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Shows the images from the first one and starts turning them. */
    public void start() {
        // Dropping any pending turn first keeps repeated start() calls from running two chains of
        // turns at once.
        handler.removeCallbacks(turn);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return imageUrls == null ? 0 : imageUrls.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                ImageView image = new ImageView(getContext());
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                if (imageLoader != null) {
                    imageLoader.displayImage(imageUrls.get(position), image);
                }
                image.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (bannerClickListener != null) {
                            // The adapter position is zero-based and the listener gets it plus
                            // one, so a tap on the first image reports 1.
                            bannerClickListener.OnBannerClick(position + 1);
                        }
                    }
                });
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        handler.postDelayed(turn, DELAY);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the self-posting runnable so no turn is scheduled once the view has left the
        // window.
        handler.removeCallbacks(turn);
    }
}
