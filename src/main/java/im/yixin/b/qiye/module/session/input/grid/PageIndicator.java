/*
 * Rebuilds a row of indicator images from scratch on every call, giving the current page the
 * selected background and every other page the unselected one.
 */
package im.yixin.b.qiye.module.session.input.grid;

import android.view.ViewGroup;
import android.widget.ImageView;

import im.yixin.qiye.R;

public final class PageIndicator {

    static void updateIndicator(ViewGroup parent, int count, int cur) {
        // With one page or none, the container is simply emptied, so no indicator shows.
        if (count <= 1) {
            parent.removeAllViews();
        }
        else {
            parent.removeAllViews();

            for (int i = 0; i < count; ++i) {
                ImageView imageView = new ImageView(parent.getContext());
                // Image ids are the page indexes 0 to count - 1.
                imageView.setId(i);

                if (cur == i) {
                    imageView.setBackgroundResource(R.drawable.nim_moon_page_selected);
                }
                else {
                    imageView.setBackgroundResource(R.drawable.nim_moon_page_unselected);
                }

                parent.addView(imageView);
            }
        }
    }
}
