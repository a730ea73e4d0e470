package im.yixin.b.qiye.login;

import android.app.Activity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import im.yixin.b.qiye.AppRun;
import im.yixin.b.qiye.module.main.activity.MainActivity;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @BeforeClass
    public static void servers() {
        AppRun.startServers();
    }

    @Test
    public void accountAndPasswordLoginOpensTheMainScreen() {
        Activity main = AppRun.login("alice@example.com", "alice12345");
        assertEquals(MainActivity.class, main.getClass());
    }
}
