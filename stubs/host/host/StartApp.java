// The start: runs the app in Robolectric (standing in for the phone) against the backend replacement,
// the way a first-time user meets it and then the way a returning user does, printing each screen.
// Run: mvn -q test -Dtest=StartApp
package host;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import com.welvavo.agent.R;
import com.welvavo.agent.StartAct;
import com.welvavo.agent.ui.MainAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * SDKInitializer.initialize does nothing here, whereas the Baidu SDK starts its map engine in this
 * call.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void run() throws Exception {
        AppHost.server();
        System.out.println("== first start ==");
        show(AppHost.launch(StartAct.class));
        Activity guide = show(AppHost.next(5000));
        ((ViewPager) guide.findViewById(R.id.guide_view)).setCurrentItem(3);
        AppHost.idle();
        show(guide);
        guide.findViewById(R.id.guide_finish).performClick();
        Activity course = show(AppHost.next(5000));
        for (int i = 0; i < 4; i++) course.findViewById(R.id.iv_page).performClick();
        Activity main = AppHost.next(5000);
        AppHost.allowLocation(main); // the user allows the location that MainAct asks for
        showMain(main);

        System.out.println("== later start ==");
        show(AppHost.launch(StartAct.class));
        show(AppHost.next(5000));
        showMain(AppHost.next(10000));
    }

    private static void showMain(Activity main) {
        AppHost.waitFor(() -> ((MainAct) main).gotProjectList, 10000);
        AppHost.settle();
        show(main);
    }

    private static Activity show(Activity activity) {
        AppHost.waitFor(() -> false, 300);
        System.out.println("[" + activity.getClass().getSimpleName() + "] " + AppHost.texts(activity));
        return activity;
    }
}
