/*
 * Deletes collected stickers. The DeleteCollectStickerReqInfo stored by the constructor is
 * serialized to JSON, and the reply is parsed into StickerDeleteResInfo with the checked base
 * parser. getCmd returns DELETE_COLLECT_STICKERS.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.AuthException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.policy.FNHttpsPolicy;
import im.yixin.b.qiye.network.http.req.DeleteCollectStickerReqInfo;
import im.yixin.b.qiye.network.http.res.StickerDeleteResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.util.HashMap;

public class DeleteCollectStickerTrans extends FNHttpsTrans{
	public DeleteCollectStickerTrans(DeleteCollectStickerReqInfo reqinfo) {
		super(2000,
				2078);
		this.setReqData(reqinfo);
		
	}

	@Override
	public Object encode() {
		return FNHttpsParser.buildObjToJson(getReqData());
	}

	@Override
	public Object decode(String result) throws AuthException {
		// The result type, StickerDeleteResInfo, differs from the StickerItemResInfo that
		// AddCollectStickerTrans returns.
		return this.buildJsonToContactObj(result, StickerDeleteResInfo.class);
	}

	@Override
	public HashMap<String, String> getPropertys() {
		return null;
	}

	@Override
	public int getCmd() {
		return FNHttpsPolicy.CMD.DELETE_COLLECT_STICKERS;
	}
}
