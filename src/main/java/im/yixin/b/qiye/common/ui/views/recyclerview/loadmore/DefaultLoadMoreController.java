/*
 * Concrete load-more controller with the base class's default behaviour unchanged.
 */
package im.yixin.b.qiye.common.ui.views.recyclerview.loadmore;

public final class DefaultLoadMoreController extends LoadMoreStateController {
}
