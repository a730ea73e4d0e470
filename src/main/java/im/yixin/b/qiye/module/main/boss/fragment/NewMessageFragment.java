package im.yixin.b.qiye.module.main.boss.fragment;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.List;

import im.yixin.b.qiye.common.ui.fragment.TFragment;
import im.yixin.b.qiye.module.main.boss.activity.BossRecentMsgActivity;
import im.yixin.qiye.R;

/**
 * 老板模式首页的新消息区：单聊、群聊各自的未读会话数，点开列出这些会话
 */
public class NewMessageFragment extends TFragment {

    private TextView p2pView;
    private TextView teamView;

    private final Observer<List<IMMessage>> incomingObserver = new Observer<List<IMMessage>>() {
        @Override
        public void onEvent(List<IMMessage> messages) {
            refresh();
        }
    };

    public NewMessageFragment() {
        setContainerId(R.id.boss_new_msg_container);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        p2pView = row(root, SessionTypeEnum.P2P);
        teamView = row(root, SessionTypeEnum.Team);
        return root;
    }

    private TextView row(LinearLayout root, final SessionTypeEnum type) {
        TextView tv = new TextView(root.getContext());
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, root.getResources().getDisplayMetrics());
        tv.setPadding(pad, pad, pad, pad);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BossRecentMsgActivity.start(getActivity(), type);
            }
        });
        root.addView(tv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return tv;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(incomingObserver, true);
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    public void onDestroy() {
        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(incomingObserver, false);
        super.onDestroy();
    }

    private void refresh() {
        if (p2pView == null) {
            return;
        }
        int p2p = 0;
        int team = 0;
        List<RecentContact> recents = NIMClient.getService(MsgService.class).queryRecentContactsBlock();
        if (recents != null) {
            for (RecentContact r : recents) {
                if (r.getUnreadCount() <= 0) {
                    continue;
                }
                if (r.getSessionType() == SessionTypeEnum.P2P) {
                    p2p++;
                } else if (r.getSessionType() == SessionTypeEnum.Team) {
                    team++;
                }
            }
        }
        p2pView.setText(getString(R.string.boss_title_p2p) + "  " + p2p);
        teamView.setText(getString(R.string.boss_title_team) + "  " + team);
    }
}
