package im.yixin.b.qiye.common.banner.listener;

/**
 * Told which banner image was clicked; positions count from 1.
 */
public interface BannerClickListener {
    void OnBannerClick(int position);
}
