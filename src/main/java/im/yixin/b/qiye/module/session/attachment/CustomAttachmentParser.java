/*
 * Turns raw message JSON of the form {"type":n,"data":...} into a CustomAttachment subclass chosen
 * by n, and builds that same form when attachments serialize. parse reads the type, accepts data
 * as either an object or an array, rejects data-less messages except the four payload-free types,
 * creates the matching subclass and passes it the data object through parseBody. Type 9 wraps its
 * array first, and type 2000 builds its attachment from the data directly. Both buildJson
 * overloads write only the type when data is null.
 */
package im.yixin.b.qiye.module.session.attachment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;

import im.yixin.b.qiye.module.session.location.attachment.LocationAttachment;
import im.yixin.b.qiye.module.session.reply.attachment.ReplyAttachment;

public final class CustomAttachmentParser implements MsgAttachmentParser {

    // 未匹配的类型均用 0 (UnknownMessage) 做缺省


    @Override
    public final MsgAttachment parse(String raw) {

        CustomAttachment msgAttachment = null;
        try {
            // Any exception from here on, including malformed raw text, lands in the outer catch.
            JSONObject msgJson = JSON.parseObject(raw);
            // Without a "type" key there is no attachment at all, not even an UnknownMessage.
            if (!msgJson.containsKey("type")) {
                return null;
            }
            int type = msgJson.getInteger("type");

            JSONObject data = null;
            JSONArray dataArray = null;
            // Data is read as an object first; when that fails, as for an array, the fallback
            // reads it as text and tries an array, then an object. Example:
            // {"type":9,"data":[{...},{...}]} leaves data null and dataArray with two elements.
            try {
                data = msgJson.getJSONObject("data");
            } catch (Exception ex) {
                String dataStr = msgJson.getString("data");
                try {
                    dataArray = JSONArray.parseArray(dataStr);
                } catch (Exception ex2) {
                    data = JSONObject.parseObject(dataStr);
                }
            }

            // A message with neither object nor array data yields no attachment, except the blank
            // and placeholder types.
            if (data == null && dataArray == null
                    && type != 16 && type != 1000 && type != 1001 && type != 1002) {
                return null;
            }

            switch (type) {
                case 1:
                    msgAttachment = new AppAideMessage();
                    break;

                case 2:
                    msgAttachment = new UrlShareMessage();
                    break;


                case 3:
                    msgAttachment = new EmailMessage();
                    break;

                case 4:
                    msgAttachment = new AppAideInfoItem();
                    break;

                case 6:
                    msgAttachment = new TeamFileMessage();
                    break;

                // 数组数据包进 infos 字段
                case 9: {
                    // When data arrived as an object rather than an array, that object is replaced
                    // and "infos" holds null.
                    data = new JSONObject();
                    data.put("infos", dataArray);
                }
                msgAttachment = new BizNewsMultiMessage();
                break;

                case 13:
                    msgAttachment = new WorkFlowItem();
                    break;

                case 15:
                    msgAttachment = new ReplyAttachment();
                    break;

                case 5:
                    msgAttachment = new TeamFileInfoMessage();
                    break;


                case 11:
                    msgAttachment = new WorkLogItem();
                    break;

                case 14:
                    msgAttachment = new LocationAttachment();
                    break;

                case 1000:
                    msgAttachment = new BlankItemType1000();
                    break;

                case 1002:
                    msgAttachment = new PlaceholderMessage1002();
                    break;

                case 1001:
                    msgAttachment = new PlaceholderMessage1001();
                    break;

                case 7:
                    msgAttachment = new EmojiMessage();
                    break;

                case 8:
                    msgAttachment = new BizNewsSingleMessage();
                    break;

                case 10:
                    msgAttachment = new MergeMsgsMessage();
                    break;

                case 2001:
                    msgAttachment = new CatalogChartletMessage();
                    break;

                case 2000:
                    // Returned directly, so this case never goes through parseBody.
                    return new CloudFileMessage(data);

                case 16:
                    msgAttachment = new BlankItemType16();
                    break;

                default:
                    msgAttachment = new UnknownMessage();
                    break;
            }

            // For types whose data arrived only as an array, data is still null here, and
            // parseBody skips filling.
            msgAttachment.parseBody(data);
        } catch (Exception ex) {
            // The printed failure leaves msgAttachment as assigned so far: null when it came
            // before the switch, or a partly filled attachment when fillFromJson threw.
            ex.printStackTrace();
        }

        return msgAttachment;
    }

    /**
     * Example: buildJson(1000, null) gives {"type":1000}, which parse accepts again because 1000
     * is exempt from the data check.
     */
    public static String buildJson(int type, JSONObject data) {
        JSONObject json = new JSONObject();
        json.put("type", type);
        if (data != null) {
            json.put("data", data);
        }

        return json.toJSONString();
    }

    /**
     * Array form, used for type 9 so the list goes out without the "infos" wrapper the parser
     * adds.
     */
    public static String buildJson(int type, JSONArray data) {
        JSONObject json = new JSONObject();
        json.put("type", type);
        if (data != null) {
            json.put("data", data);
        }
        return json.toJSONString();
    }
}
