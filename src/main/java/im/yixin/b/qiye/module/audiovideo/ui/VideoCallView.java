/*
 * Builds the video call screen in code and then drives it through the call. initViews and
 * initSurfaceViews each add their views to the layout once, and the other methods only show, hide
 * or bind those views. setupViews, startRendering and the root and record setters need initViews
 * to have run first. setPreviewVisible, addRemoteUser and showRemoteNoVideoTip work on the
 * renderers and covers that initSurfaceViews creates. The public flags are shared state: the
 * accept key and VideoCallRequestCallback set cameraOpened, and startRendering reads the flags to
 * decide whether to bind the local preview.
 */
package im.yixin.b.qiye.module.audiovideo.ui;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.nimlib.sdk.avchat.AVChatCallback;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.avchat.model.AVChatData;
import com.netease.nimlib.sdk.avchat.model.AVChatSurfaceViewRenderer;

import im.yixin.b.qiye.module.audiovideo.controller.CallSession;
import im.yixin.b.qiye.module.audiovideo.listener.AVChatEventListener;
import im.yixin.qiye.R;
import im.yixin.qiye.common.util.ScreenUtil;

/**
 * The video call screen: the other side's video large (avchat_surface_layout) with the own
 * preview small in a corner, each with a cover shown while that video is off; above, the name and
 * under it the call time (top root); a tip in the middle; below, camera / switch-to-audio /
 * hang-up keys and, while an incoming call rings, answer and reject (bottom root).
 */
public class VideoCallView extends CallView {

    /**
     * Taps on the large video renderer are handed to this; the listener set in initSurfaceViews is
     * the only caller in this class.
     */
    public interface Callback {
        void onLargeRegionClicked();
    }

    /**
     * Control command byte that the switch-to-audio key sends over the running call through
     * sendCommand.
     */
    private static final byte CMD_SWITCH_TO_AUDIO = 8;

    private final Callback callback;

    /**
     * The small corner frame holding the own preview renderer and its cover; setPreviewVisible
     * switches it between VISIBLE and INVISIBLE, so it keeps its place in the layout while hidden.
     */
    public View localView;
    public View largeCoverView;
    public View smallCoverView;
    public CallToggleView switchCameraToggle;
    /**
     * addRemoteUser sets this to true, and showRemoteNoVideoTip reads it to choose which cover to
     * show; showRemoteNoVideoTip also sets peerVideoOff.
     */
    public boolean peerInLargeView = true;
    public boolean peerVideoOff;
    /**
     * The accept key's success callback sets both of these, and VideoCallRequestCallback sets
     * cameraOpened; startRendering binds the local preview if either one is true.
     */
    public boolean cameraOpened;
    public boolean localVideoOn;

    /**
     * Both renderers stay null until initSurfaceViews runs; the large one shows the remote video
     * and the small one the local preview.
     */
    private AVChatSurfaceViewRenderer largeRenderer;
    private AVChatSurfaceViewRenderer smallRenderer;
    private TextView recordView;
    private View topRoot;
    private View bottomRoot;

    public VideoCallView(Activity activity, View root, AVChatData callData, String displayName, CallSession callController,
                         AVChatEventListener listener, Callback callback) {
        // The base constructor registers this view for call status, so a status can arrive before
        // initViews; onStatus skips it while tipView is still null.
        super(activity, root, callData, displayName, callController, listener);
        this.callback = callback;
    }

    /**
     * Builds the name, tip, time and key rows once.
     */
    public void initViews() {
        // topRoot is null only before the first build, so a later call returns here without adding
        // a second set of rows.
        if (topRoot != null) {
            return;
        }
        // The layout is cast to ViewGroup and given FrameLayout params with gravities, which put
        // the header at the top, the tip in the centre and the key rows at the bottom.
        ViewGroup area = (ViewGroup) root.findViewById(R.id.avchat_video_layout);
        LinearLayout header = new LinearLayout(activity);
        header.setOrientation(LinearLayout.VERTICAL);
        nameView = new TextView(activity);
        nameView.setTextSize(20);
        header.addView(nameView);
        // The call time and the record label get their own column, which becomes topRoot, so
        // setTopRootVisible hides them but leaves the name above.
        LinearLayout top = new LinearLayout(activity);
        top.setOrientation(LinearLayout.VERTICAL);
        chronometer = new Chronometer(activity);
        top.addView(chronometer);
        recordView = new TextView(activity);
        recordView.setText("录制中");
        // Stays hidden until setRecordVisible(true) is called.
        recordView.setVisibility(View.GONE);
        top.addView(recordView);
        topRoot = top;
        header.addView(top);
        area.addView(header, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));

        tipView = new TextView(activity);
        area.addView(tipView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        LinearLayout bottom = new LinearLayout(activity);
        bottom.setOrientation(LinearLayout.VERTICAL);
        LinearLayout keys = new LinearLayout(activity);
        switchCameraToggle = new CallToggleView(activity, "切换摄像头");
        switchCameraToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AVChatManager.getInstance().switchCamera();
            }
        });
        keys.addView(switchCameraToggle);
        CallToggleView toAudio = new CallToggleView(activity, "切到语音");
        toAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // sendCommand does nothing while the controller has no call data, so a tap before
                // the call exists sends nothing.
                sendCommand(CMD_SWITCH_TO_AUDIO);
            }
        });
        keys.addView(toAudio);
        keys.addView(endKey("挂断", 0));
        bottom.addView(keys);
        // This row holds reject and answer and becomes ringingArea; startRendering and a
        // successful answer both hide it.
        LinearLayout ringing = new LinearLayout(activity);
        ringing.addView(endKey("拒绝", 3));
        CallToggleView accept = new CallToggleView(activity, "接听");
        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On success the ringing row goes and the flags are set, so startRendering later
                // binds the local preview; a failure and an exception both go to reportFailure, an
                // exception as code -1.
                callController.accept(new AVChatCallback<Void>() {
                    @Override
                    public void onSuccess(Void result) {
                        ringingArea.setVisibility(View.GONE);
                        cameraOpened = true;
                        localVideoOn = true;
                    }

                    @Override
                    public void onFailed(int code) {
                        callController.reportFailure(code);
                    }

                    @Override
                    public void onException(Throwable exception) {
                        callController.reportFailure(-1);
                    }
                });
            }
        });
        ringing.addView(accept);
        ringingArea = ringing;
        // The row is visible only if callData was already set when the row was built; nothing in
        // this class shows it again afterwards.
        ringing.setVisibility(callData != null ? View.VISIBLE : View.GONE);
        bottom.addView(ringing);
        bottomRoot = bottom;
        area.addView(bottom, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    /**
     * Builds the large and small video areas, each with its cover, once.
     */
    public void initSurfaceViews() {
        // largeRenderer is null only before the first build, so repeated calls add nothing.
        if (largeRenderer != null) {
            return;
        }
        ViewGroup area = (ViewGroup) root.findViewById(R.id.avchat_surface_layout);
        largeRenderer = new AVChatSurfaceViewRenderer(activity);
        area.addView(largeRenderer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        largeRenderer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onLargeRegionClicked();
            }
        });
        // The cover is added after the renderer, so the frame draws it above the video once
        // showRemoteNoVideoTip makes it visible.
        TextView largeCover = new TextView(activity);
        largeCover.setGravity(Gravity.CENTER);
        largeCover.setVisibility(View.GONE);
        largeCoverView = largeCover;
        area.addView(largeCover, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // The corner frame is 90 dp wide and 4/3 as tall: if dpToPx(90) returns 270, the frame is
        // 270 by 360 px, pinned to the top end corner.
        int w = ScreenUtil.dpToPx(90);
        FrameLayout small = new FrameLayout(activity);
        smallRenderer = new AVChatSurfaceViewRenderer(activity);
        small.addView(smallRenderer);
        TextView smallCover = new TextView(activity);
        smallCover.setVisibility(View.GONE);
        smallCoverView = smallCover;
        small.addView(smallCover);
        localView = small;
        area.addView(small, new FrameLayout.LayoutParams(w, w * 4 / 3, Gravity.TOP | Gravity.END));
    }

    /**
     * Needs initViews first, because nameView and chronometer are created there; the call time
     * stays hidden until startRendering shows it.
     */
    public void setupViews() {
        showName();
        chronometer.setVisibility(View.GONE);
    }

    /**
     * Each time the preview is shown, the small renderer is bound to the local video again.
     */
    public void setPreviewVisible(boolean visible) {
        localView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        if (visible) {
            AVChatManager.getInstance().setupLocalVideoRender(smallRenderer);
        }
    }

    public void setTopRootVisible(boolean visible) {
        topRoot.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setBottomRootVisible(boolean visible) {
        bottomRoot.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setRecordVisible(boolean visible) {
        recordView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows the other side's video in the large area.
     */
    public void addRemoteUser(String account) {
        // The account goes into the base field, so showName can fall back to it when no display
        // name was given.
        this.account = account;
        AVChatManager.getInstance().setupRemoteVideoRender(account, largeRenderer);
        // Nothing in this class swaps the two renderers, so the remote video stays in the large
        // area.
        peerInLargeView = true;
    }

    public void setRemoteAccount(String account) {
        addRemoteUser(account);
    }

    /**
     * The call is through: both videos show, the tip goes and the time runs.
     */
    public void startRendering() {
        // Both bars are made visible again even if they were hidden earlier, and the ringing row
        // is hidden whether or not the call was answered from it.
        tipView.setVisibility(View.GONE);
        ringingArea.setVisibility(View.GONE);
        setTopRootVisible(true);
        setBottomRootVisible(true);
        chronometer.setVisibility(View.VISIBLE);
        startTime();
        // Binds the local preview only when answering, or placing the call, opened the camera.
        if (localVideoOn || cameraOpened) {
            AVChatManager.getInstance().setupLocalVideoRender(smallRenderer);
        }
    }

    /**
     * The other side turned its camera off: its area shows a cover saying so.
     */
    public void showRemoteNoVideoTip() {
        peerVideoOff = true;
        // Takes the cover of whichever area holds the remote video, as peerInLargeView tells.
        TextView cover = (TextView) (peerInLargeView ? largeCoverView : smallCoverView);
        cover.setText("对方关闭了摄像头");
        cover.setVisibility(View.VISIBLE);
    }
}
