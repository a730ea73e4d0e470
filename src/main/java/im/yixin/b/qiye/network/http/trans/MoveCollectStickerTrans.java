/*
 * Sends the REORDER_COLLECT_STICKERS command and reads the reply as a StickersResInfo. The ids
 * array is kept in a field until encode() wraps it in a one-entry map under the key "ids" and
 * serializes that map to JSON.
 */
package im.yixin.b.qiye.network.http.trans;

import im.yixin.b.qiye.common.exception.AuthException;
import im.yixin.b.qiye.network.http.policy.FNHttpsParser;
import im.yixin.b.qiye.network.http.policy.FNHttpsPolicy;
import im.yixin.b.qiye.network.http.res.StickersResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import java.util.HashMap;

public class MoveCollectStickerTrans extends FNHttpsTrans{

	private long[] ids;
	
    public MoveCollectStickerTrans(long[] ids) {
        super(2000,2079);
        // The array reference is kept, not copied, so changes made to it before encode() runs
        // appear in the request.
        this.ids = ids;
    }
    
	@Override
	public Object encode() {
		HashMap<String,Object> map = new HashMap<String,Object>(1);
		map.put("ids", ids);
		return FNHttpsParser.buildObjToJson(map);
	}
	
	@Override
	public Object decode(String resInfo) throws AuthException {
		return buildJsonToContactObj(resInfo,StickersResInfo.class);
	}

	@Override
	public int getCmd() {
		return FNHttpsPolicy.CMD.REORDER_COLLECT_STICKERS;
	}

	@Override
	public HashMap<String, String> getPropertys() {
		return null;
	}

}
