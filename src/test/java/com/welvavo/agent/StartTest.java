/*
 * Robolectric tests of the two start-up paths from StartAct. With no saved guide state, the app
 * passes the guide and course screens before MainAct, which must load projects; with the guide
 * flag and a version code saved, it passes the countdown screen instead. Each test starts the
 * backend itself.
 */
package com.welvavo.agent;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.welvavo.agent.ui.GuideAct;
import com.welvavo.agent.ui.MainAct;
import com.welvavo.agent.ui.new_activity.CountSecondAct;
import com.welvavo.agent.ui.new_activity.CourseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstStartReachesHomeTabWithProjects() throws Exception {
        AppHost.server();
        AppHost.launch(StartAct.class);
        Activity guide = AppHost.next(5000);
        assertEquals(GuideAct.class, guide.getClass());
        ((ViewPager) guide.findViewById(R.id.guide_view)).setCurrentItem(3);
        // The pager has just been moved to index 3, the fourth page, whose finish button leads to
        // the course screen.
        guide.findViewById(R.id.guide_finish).performClick();
        Activity course = AppHost.next(5000);
        assertEquals(CourseActivity.class, course.getClass());
        // Four clicks page through the course to MainAct.
        for (int i = 0; i < 4; i++) course.findViewById(R.id.iv_page).performClick();
        MainAct main = (MainAct) AppHost.next(5000);
        ListView list = (ListView) main.findViewById(R.id.xl_list_view);
        assertTrue(AppHost.waitFor(() -> main.gotProjectList && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount(), 10000));
    }

    @Test
    public void laterStartGoesThroughCountdown() throws Exception {
        AppHost.server();
        // Saved before launch, these values make StartAct skip the guide and open the countdown
        // screen.
        android.preference.PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication())
                .edit().putBoolean(GuideAct.PRE_GUIDE_FLAG, false).putInt(GuideAct.VERSION_CODE, 1).commit();
        AppHost.launch(StartAct.class);
        assertEquals(CountSecondAct.class, AppHost.next(5000).getClass());
        assertEquals(MainAct.class, AppHost.next(10000).getClass());
    }
}
