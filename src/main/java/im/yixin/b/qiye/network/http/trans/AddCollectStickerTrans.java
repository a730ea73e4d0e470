/*
 * Adds a sticker to the collected set and reads back a sticker item. The constructor stores the
 * AddCollectStickerReqInfo, encode serializes it to JSON, and decode maps the reply text onto
 * StickerItemResInfo. getCmd returns ADD_COLLECT_STICKERS.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.AuthException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.policy.FNHttpsPolicy;
import im.yixin.b.qiye.network.http.req.AddCollectStickerReqInfo;
import im.yixin.b.qiye.network.http.res.StickerItemResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.util.HashMap;

public class AddCollectStickerTrans extends FNHttpsTrans {
	private static final String TAG="AddCollectStickerTrans";
	public AddCollectStickerTrans(AddCollectStickerReqInfo reqinfo) {
		super(2000, 2077);
		this.setReqData(reqinfo);		
	}

	@Override
	public Object encode() {
		// Serializes whatever the constructor stored through setReqData, so the request has to be
		// set before encode is called.
		return FNHttpsParser.buildObjToJson(getReqData());
	}

	@Override
	public Object decode(String result) throws AuthException {
		return this.buildJsonToContactObj(result, StickerItemResInfo.class);
	}

	@Override
	public HashMap<String, String> getPropertys() {
		return null;
	}

	@Override
	public int getCmd() {
		return FNHttpsPolicy.CMD.ADD_COLLECT_STICKERS;
	}
}
