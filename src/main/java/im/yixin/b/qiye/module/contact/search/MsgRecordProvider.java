/*
 * Searches all message history through the NIM MsgService and blocks the caller until a callback
 * delivers a list. The query text is passed with the arguments 30 * 24 * 3600 and 500. The three
 * callbacks each put one list into a shared holder and wake the waiting thread.
 */
package im.yixin.b.qiye.module.contact.search;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import im.yixin.b.qiye.common.pinyin.TextClassifier;

import java.util.ArrayList;
import java.util.List;

public class MsgRecordProvider {
	private static List<IMMessage> messages;

	private List<IMMessage> providerBlock(TextClassifier query) {
		final Object lock = new Object();
		// One-slot holder guarded by lock. The while loop handles a callback that arrives before
		// wait starts, and spurious wakeups.
		final List<List<IMMessage>> result = new ArrayList<List<IMMessage>>();
		NIMClient.getService(MsgService.class).searchAllMessageHistory(query.text, null, 30 * 24 * 3600l, 500)
			.setCallback(new RequestCallback<List<IMMessage>>() {

				@Override
				public void onSuccess(List<IMMessage> param) {
					synchronized (lock) {
						result.add(param);
						lock.notifyAll();
					}
				}

				@Override
				public void onFailed(int code) {
					synchronized (lock) {
						result.add(new ArrayList<IMMessage>());
						lock.notifyAll();
					}
				}

				@Override
				public void onException(Throwable exception) {
					synchronized (lock) {
						result.add(new ArrayList<IMMessage>());
						lock.notifyAll();
					}
				}
			});
		List<IMMessage> r = new ArrayList<IMMessage>();
		try {
			synchronized (lock) {
				while (result.isEmpty()) {
					lock.wait();
				}
				r = result.get(0);
			}
		} catch (Exception e) {
			// If the wait throws, the interrupt flag is set again and the empty r is returned.
			Thread.currentThread().interrupt();
		}
		// The result is held per call. Failure and exception both yield an
		// empty list.
		return r;
	}
}
