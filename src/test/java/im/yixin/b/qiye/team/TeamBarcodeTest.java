/*
 * Tests a team's QR code. The owner's barcode screen renders the join link as a bitmap, which is
 * decoded here with ZXing and compared with the link the app server stub computes; resetting the
 * code must change that link. The two scanning tests hand a join link straight to the scanner
 * screen's delegate instead of going through the camera. A non-member then gets the join screen
 * and becomes a member, while an existing member goes straight to the team chat. alicesTeam is
 * also used by the info tests.
 */
package im.yixin.b.qiye.team;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.netease.nimlib.server.NimServer;
import com.netease.nimlib.sdk.team.constant.TeamMemberType;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.ZXingView;
import im.yixin.b.qiye.AppRun;
import im.yixin.b.qiye.me.MeTab;
import im.yixin.b.qiye.me.QrScanTest;
import im.yixin.b.qiye.stub.server.AppServer;
import im.yixin.b.qiye.module.session.activity.TeamMessageActivity;
import im.yixin.b.qiye.module.team.activity.TeamBarcodeActivity;
import im.yixin.b.qiye.module.team.activity.TeamInfoActivity;
import im.yixin.b.qiye.module.team.activity.TeamScanBarcodeEnterGroupActivity;
import im.yixin.qiye.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TeamBarcodeTest {
    @BeforeClass
    public static void servers() {
        AppRun.startServers();
    }

    @After
    public void close() {
        AppRun.closeAll();
    }

    /**
     * showCode sets this to the barcode screen it opened, so a test can keep using that screen; it
     * holds only the latest screen and is not cleared between tests.
     */
    private static Activity lastOpened;

    /** Opens the team's QR code from its info screen and reads the link the code shows. */
    static String showCode(TeamInfoActivity info) throws Exception {
        info.findViewById(R.id.item_barcode).performClick();
        Activity barcode = AppRun.next(info);
        assertEquals(TeamBarcodeActivity.class, barcode.getClass());
        lastOpened = barcode;
        final ImageView image = (ImageView) barcode.findViewById(R.id.iv_barcode);
        // read casts the drawable to BitmapDrawable, so this polls for up to 5 seconds until the
        // image holds one.
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return image.getDrawable() instanceof BitmapDrawable;
            }
        }, 5000);
        return read(image);
    }

    /** The text of the QR code the image shows. */
    static String read(ImageView image) throws Exception {
        Drawable d = image.getDrawable();
        Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
        // The array is row-major with one ARGB int per pixel, width times height in size; a
        // 200x200 bitmap, for example, needs 40000 ints. Passing the width as the stride packs the
        // rows with no gaps.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // HybridBinarizer turns the luminance into black and white; decode throws
        // NotFoundException when it finds no code, which fails the test.
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    }

    /** Logs in and opens the scanner from the plus menu of the sessions tab. */
    static ZXingView scanner(String account, String password) {
        // Reuses the scanner flow of QrScanTest; the ZXing view's context is the scanner activity,
        // and the tests below rely on that.
        return (ZXingView) QrScanTest.openScanner(account, password).findViewById(R.id.zxingview);
    }

    /** The owner's QR code carries the team's join link; resetting it gives a new link. */
    @Test
    public void ownerShowsAndResetsTheTeamCode() throws Exception {
        TeamInfoActivity info = TeamInfoTest.openInfo("Field trip");
        final String tid = info.getIntent().getStringExtra("EXTRA_ID");
        String link = showCode(info);
        // The shown link must equal what the server stub gives for this team with 10001, the
        // creator, as inviter. After the reset the same call is expected to give the new link.
        assertEquals(AppServer.state().teamCommands.joinLink(tid, "10001"), link);
        assertTrue(link, link.contains("qrcodeType=join"));

        final TeamBarcodeActivity barcode = (TeamBarcodeActivity) lastOpened;
        // The action bar's custom view opens a list dialog; entry 1 resets the code, and the reset
        // then needs confirming in the easy dialog.
        barcode.getSupportActionBar().getCustomView().performClick();
        TeamMembersTest.pickMenu(1);
        ShadowDialog.getLatestDialog().findViewById(R.id.easy_dialog_positive_btn).performClick();
        // the screen shows the new code, and the old link is dead
        final ImageView image = (ImageView) barcode.findViewById(R.id.iv_barcode);
        final String old = link;
        // Polls up to 5 seconds, comparing decoded text rather than drawables, so the wait ends
        // only on a real change of link.
        AppRun.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return !old.equals(read(image));
            }
        }, 5000);
        assertEquals(AppServer.state().teamCommands.joinLink(tid, "10001"), read(image));
    }

    /** Alice's team of alice and bob, kept by the IM server; answers its id. */
    static String alicesTeam(String name) {
        // Builds the team directly on the IM server stub, not through the app: 10001 is owner and
        // creator, and 10002 is a normal member, both joined now.
        Team team = new Team();
        team.id = NimServer.nextId();
        team.name = name;
        team.creator = "10001";
        List<TeamMember> members = Arrays.asList(
                new TeamMember(team.id, "10001", TeamMemberType.Owner, System.currentTimeMillis()),
                new TeamMember(team.id, "10002", TeamMemberType.Normal, System.currentTimeMillis()));
        NimServer.deliverTeam("10001", team, members);
        return team.id;
    }

    @Test
    public void aColleagueJoinsByScanningTheTeamCode() {
        // The scanning account is not in the team; the asserts below expect it to join as 10004.
        ZXingView camera = scanner("dave@example.com", "dave12345");
        String tid = alicesTeam("Book club");
        String link = AppServer.state().teamCommands.joinLink(tid, "10001");

        ((QRCodeView.Delegate) camera.getContext()).onScanQRCodeSuccess(link);
        Activity join = MeTab.waitNext((Activity) camera.getContext());
        assertEquals(TeamScanBarcodeEnterGroupActivity.class, join.getClass());
        assertEquals("Book club", ((TextView) join.findViewById(R.id.text_name)).getText().toString());
        // The size text gives the member count, which is 2 before the join.
        assertEquals("共2人", ((TextView) join.findViewById(R.id.text_size)).getText().toString());

        join.findViewById(R.id.add_btn).performClick();
        Activity chat = MeTab.waitNext(join);
        assertEquals(TeamMessageActivity.class, chat.getClass());
        assertNotNull(NimServer.teams().member(tid, "10004"));
        // The two original members plus the scanning account make 3.
        assertEquals(3, NimServer.teams().members(tid).size());
    }

    @Test
    public void aMemberScanningTheCodeGoesStraightToTheChat() {
        // Account 10002 is already a normal member of the team built below.
        ZXingView camera = scanner("bob@example.com", "bob12345");
        String tid = alicesTeam("Lunch");
        Activity scanner = (Activity) camera.getContext();
        ((QRCodeView.Delegate) scanner).onScanQRCodeSuccess(AppServer.state().teamCommands.joinLink(tid, "10001"));
        Activity chat = MeTab.waitNext(scanner);
        assertEquals(TeamMessageActivity.class, chat.getClass());
        // Still two members: scanning as a member adds no one.
        assertEquals(2, NimServer.teams().members(tid).size());
    }
}
