package im.yixin.b.qiye.media;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import im.yixin.b.qiye.AppRun;
import im.yixin.b.qiye.module.session.activity.BaseMessageActivity;
import im.yixin.b.qiye.module.session.location.activity.DisplayLocationActivity;
import im.yixin.b.qiye.module.session.location.activity.LocationInMapActivity;
import im.yixin.b.qiye.module.session.location.activity.SearchLocationActivity;
import im.yixin.qiye.R;
import im.yixin.qiye.module.session.SessionLauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The location screens. The chat of this version has no location action, so the test opens the
 * map picker from the chat as such an action would, for a result.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {
    @BeforeClass
    public static void servers() {
        AppRun.startServers();
    }

    @After
    public void close() {
        AppRun.closeAll();
    }

    @Test
    public void picksALocationSearchesPlacesAndShowsThePickedPlace() {
        Activity main = AppRun.login("alice@example.com", "alice12345");
        SessionLauncher.start(main, "10002", false);
        BaseMessageActivity chat = (BaseMessageActivity) AppRun.next(main);

        chat.startActivityForResult(new Intent(chat, LocationInMapActivity.class), 5);
        Activity map = AppRun.next(chat);
        assertEquals(LocationInMapActivity.class, map.getClass());

        // the search button opens the place search (its results come from the map company's servers)
        map.findViewById(R.id.iv_search).performClick();
        Activity search = AppRun.next(map);
        assertEquals(SearchLocationActivity.class, search.getClass());
        search.finish();

        // without a fix the picker sends the map centre with the "no address" text
        map.findViewById(R.id.tv_send).performClick();
        ShadowActivity shadowMap = Shadows.shadowOf(map);
        assertTrue(map.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowMap.getResultCode());
        Intent picked = shadowMap.getResultIntent();
        assertEquals(map.getString(R.string.location_address_no), picked.getStringExtra("addressInfo"));

        // showing a place: its address and detail, the map marked at it
        Intent show = new Intent(chat, DisplayLocationActivity.class);
        show.putExtra("longitude", 116.397428);
        show.putExtra("latitude", 39.90923);
        show.putExtra("addressInfo", "Tiananmen Square");
        show.putExtra("addressDetailInfo", "Dongcheng, Beijing");
        chat.startActivity(show);
        Activity display = AppRun.next(chat);
        assertEquals("Tiananmen Square", ((TextView) display.findViewById(R.id.tv_address)).getText().toString());
        assertEquals("Dongcheng, Beijing", ((TextView) display.findViewById(R.id.tv_address_detail)).getText().toString());
    }
}
