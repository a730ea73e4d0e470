package im.yixin.b.qiye;

import android.app.Application;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TmpSmokeTest {
    @Test
    public void resourcesLoad() {
        assertEquals("Qiye", RuntimeEnvironment.getApplication().getString(im.yixin.qiye.R.string.app_name));
        android.view.View v = android.view.LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(im.yixin.qiye.R.layout.menu_action_ok, null);
        assertEquals(android.widget.Button.class, v.findViewById(im.yixin.qiye.R.id.btn_ok).getClass());
    }
}
