/*
 * Sends a mail through the mail4app endpoint in two HTTP steps with OkHttp, using the cookie, sid
 * and domain from InlineEmailAuthResInfo. initSend asynchronously calls mbox:compose, and its
 * callback reads a compose id from the JSON "var" field and passes it to send. send then posts the
 * XML request built by getBody, with action "deliver", form-encoded as var=... Failures in either
 * step are only printed or logged and are never reported to the caller.
 */
package im.yixin.b.qiye.module.work.email;

import android.annotation.TargetApi;
import android.os.Build;
import android.text.Html;

import com.alibaba.fastjson.JSONObject;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import im.yixin.b.qiye.common.log.LogUtil;
import im.yixin.b.qiye.common.net.okhttp.OkHttpUtil;
import im.yixin.b.qiye.network.http.res.InlineEmailAuthResInfo;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class EmailNetwork {


    public static void initSend(final InlineEmailAuthResInfo info){
        Headers.Builder headerbuilder = new Headers.Builder();
        headerbuilder.add("Cookie", info.getCookie());
        headerbuilder.add("Accept", "text/javascript");
        // The random r value makes each compose request URL distinct.
        Request okrequest = new Request.Builder()
                .url(info.getDomain() + "/mail4app/s?sid=" + info.getSid() + "&func=mbox:compose&r=" + Math.random())
                .headers(headerbuilder.build())
                .tag(android.R.attr.tag)
                .build();
        Callback callback = new Callback() {

            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    // If parsing throws, the exception is printed and send is skipped. A missing
                    // "var" field gives a null id, which is still passed on.
                    JSONObject obj = JSONObject.parseObject(response.body().string());
                    final String id = obj.getString("var");

                    send(info, id);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Request request, IOException e) {
            }
        };

        OkHttpUtil.httpClient.newCall(okrequest).enqueue(callback);
    }

    public static void send(final InlineEmailAuthResInfo info , final String id){

        // The request is built on a new thread, and the POST itself is then enqueued on OkHttp's
        // dispatcher.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    RequestBody formBody = RequestBody.create(MediaType.parse("charset=UTF-8"), getBody(id));
                    Headers.Builder headerbuilder = new Headers.Builder();

                    headerbuilder.add("Cookie", info.getCookie());
                    headerbuilder.add("Accept", "text/javascript");
                    // This header declares the body as form-urlencoded UTF-8, matching the var=...
                    // string from getBody.
                    headerbuilder.add("Content-Type","application/x-www-form-urlencoded; charset=UTF-8");

                    Request okrequest = new Request.Builder()
                            .url(info.getDomain() + "/mail4app/s?sid=" + info.getSid() + "&func=mbox:compose")
                            .post(formBody)
                            .headers(headerbuilder.build())
                            .tag(android.R.attr.tag)
                            .build();

                    Callback callback = new Callback() {

                        @Override
                        public void onResponse(Response response) throws IOException {
                            JSONObject obj = JSONObject.parseObject(response.body().string());
                            String code = obj.getString("code");
                        }

                        @Override
                        public void onFailure(Request request, IOException e) {
                        }
                    };

                    OkHttpUtil.httpClient.newCall(okrequest).enqueue(callback);
                }catch (Exception e){
                    LogUtil.logBase(e.getMessage());
                }
            }
        }).start();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private static String getBody(String id){
        StringBuilder strBuilder = new StringBuilder();
        strBuilder.append("<?xml version=\"1.0\" encoding=\"utf-8\"?><object>\n");
        strBuilder.append("<string name=\"id\">" + id + "</string>");

        strBuilder.append("<object name=\"attrs\">");

            strBuilder.append("<string name=\"account\">" + "sender@mail.example" + "</string>");
            strBuilder.append("<array name=\"to\">");
            // Html.escapeHtml needs API 16, which is why the method carries the JELLY_BEAN target
            // annotation.
            strBuilder.append("<string>" + Html.escapeHtml("recipient@mail.example") + "</string>");
            strBuilder.append("</array>");

            strBuilder.append("<array name=\"cc\">");
            strBuilder.append("</array>");

            strBuilder.append("<array name=\"bcc\">");
            strBuilder.append("</array>");

            strBuilder.append("<string name=\"subject\">" + "subject" + "</string>");
            strBuilder.append("<string name=\"content\">" + "ddddddddddddddddddd" + "</string>");

           strBuilder.append("<boolean name=\"showOneRcpt\">false</boolean>");
            strBuilder.append("<boolean name=\"requestReadReceipt\">false</boolean>");
            strBuilder.append("<boolean name=\"saveSentCopy\">true</boolean>");
            strBuilder.append("<boolean name=\"isHtml\">false</boolean>");

        strBuilder.append("</object>");

        strBuilder.append("<boolean name=\"returnInfo\">true</boolean>");
        strBuilder.append("<string name=\"action\">deliver</string>");
        strBuilder.append("</object>");

        try {
            // Returns null only when UnsupportedEncodingException is thrown.
            return "var=" + URLEncoder.encode(strBuilder.toString(),"utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

}
