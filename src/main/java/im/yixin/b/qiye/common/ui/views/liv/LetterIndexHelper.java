package im.yixin.b.qiye.common.ui.views.liv;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Map;

/**
 * Connects a LetterIndexView to a list: touching a letter shows it in the hint views and moves
 * the list to the first item of that letter's group.
 */
public class LetterIndexHelper {

    private final ListView listView;
    private final LetterIndexView letterIndexView;
    private final TextView hitText;
    private final ImageView hitImage;
    private final Map<String, Integer> indexes;

    public LetterIndexHelper(ListView listView, LetterIndexView letterIndexView, TextView hitText, ImageView hitImage,
                             Map<String, Integer> indexes) {
        this.listView = listView;
        this.letterIndexView = letterIndexView;
        this.hitText = hitText;
        this.hitImage = hitImage;
        this.indexes = indexes;
    }

    /** Starts following the touches on the index. */
    public void attach() {
        letterIndexView.listener = new LetterIndexView.OnTouchingLetterChangedListener() {
            @Override
            public void onHit(String letter) {
                setHintVisible(View.VISIBLE);
                if (hitText != null) {
                    hitText.setText(letter);
                }
                Integer index = indexes.get(letter);
                if (index != null && index >= 0) {
                    listView.setSelection(index + listView.getHeaderViewsCount());
                }
            }

            @Override
            public void onCancel() {
                setHintVisible(View.GONE);
            }
        };
    }

    /** Shows the index and starts following it. */
    public void show() {
        letterIndexView.setVisibility(View.VISIBLE);
        attach();
    }

    private void setHintVisible(int visibility) {
        if (hitText != null) {
            hitText.setVisibility(visibility);
        }
        if (hitImage != null) {
            hitImage.setVisibility(visibility);
        }
    }
}
