package im.yixin.b.qiye.session;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.server.NimServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import im.yixin.b.qiye.AppRun;
import im.yixin.b.qiye.module.session.activity.P2PMessageActivity;
import im.yixin.b.qiye.module.session.attachment.UrlShareMessage;
import im.yixin.b.qiye.module.session.input.tip.MessageView;
import im.yixin.b.qiye.module.session.messageitem.FileViewHolder2;
import im.yixin.b.qiye.module.session.messageitem.LinkViewHolder2;
import im.yixin.b.qiye.module.session.messageitem.TextHolder;
import im.yixin.qiye.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MessageKindsTest {
    private static final String CAROL = "10003";

    @BeforeClass
    public static void servers() {
        AppRun.startServers();
    }

    private static boolean holds(View root, String text) {
        if (root instanceof TextView && root.getVisibility() == View.VISIBLE
                && ((TextView) root).getText().toString().contains(text)) {
            return true;
        }
        if (root instanceof ViewGroup && root.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (holds(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void assertShown(P2PMessageActivity chat, int position, Class<?> holder, String text) {
        MessageView view = chat.fragment.getMessageView();
        ListView list = (ListView) chat.findViewById(R.id.messageListView);
        ListAdapter adapter = list.getAdapter();
        assertEquals(holder, view.viewHolderAtPosition(position));
        View item = adapter.getView(position, null, list);
        assertTrue(text + " at " + position, holds(item, text));
    }

    @Test
    public void eachKindOfMessageIsShownByItsViewHolder() throws IOException {
        android.app.Activity main = AppRun.login("alice@example.com", "alice12345");
        NimServer.deliverMessage(CAROL, MessageBuilder.createTextMessage(CAROL, SessionTypeEnum.P2P, "plain words"));

        im.yixin.b.qiye.module.teamsns.model.UrlShare share = new im.yixin.b.qiye.module.teamsns.model.UrlShare();
        share.setTitle("Quarterly plan");
        share.setDesc("Targets and owners");
        share.setUrl("https://example.com/plan");
        NimServer.deliverMessage(CAROL, MessageBuilder.createCustomMessage(CAROL, SessionTypeEnum.P2P,
                new UrlShareMessage(share)));

        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "budget.xlsx");
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[]{1, 2, 3});
        out.close();
        NimServer.deliverMessage(CAROL, MessageBuilder.createFileMessage(CAROL, SessionTypeEnum.P2P, file,
                "budget.xlsx", null));

        im.yixin.qiye.module.session.SessionLauncher.start(main, CAROL, false);
        P2PMessageActivity chat = (P2PMessageActivity) AppRun.next(main);
        int first = P2PChatTest.shown(chat).size() - 3;
        assertShown(chat, first, TextHolder.class, "plain words");
        assertShown(chat, first + 1, LinkViewHolder2.class, "Quarterly plan");
        assertShown(chat, first + 2, FileViewHolder2.class, "budget.xlsx");
    }
}
