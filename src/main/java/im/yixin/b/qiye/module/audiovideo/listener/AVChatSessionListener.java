package im.yixin.b.qiye.module.audiovideo.listener;

import im.yixin.b.qiye.module.audiovideo.teamavchat.model.AvChatStateAdapter;

/**
 * The call screen's state observer: the no-op adapter, so the screen overrides only the callbacks
 * it needs.
 */
public abstract class AVChatSessionListener extends AvChatStateAdapter {
}
