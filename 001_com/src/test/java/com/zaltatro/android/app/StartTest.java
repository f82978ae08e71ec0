package com.zaltatro.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.zaltatro.android.app.splash.SplashActivity;
import com.zaltatro.common.app.KGTinkerApplication;
import com.zaltatro.common.service.KGCommonService;
import com.zaltatro.common.service.KGMessageService;
import com.zaltatro.framework.service.KugouBackgroundService;
import com.zaltatro.framework.service.KugouPlaybackService;
import com.zaltatro.hw.app.fragment.HiFiMainFragmentContainer;
import com.zaltatro.hw.app.fragment.ViperMainFragment;
import com.zaltatro.viper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The start: the application, the splash with its privacy notice, and the main frame with its three boards. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** The services that host() created, which run while the test runs. */
    static final List<ServiceController<?>> services = new ArrayList<>();

    /** Does what Android does as the process starts: creates the manifest's providers and the services the app binds. */
    static void host(Application app) throws Exception {
        for (ProviderInfo provider : app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
        }
        // A new start ends the services of the start before it, as a process that ends takes its services with it:
        // their receivers, kept by the process-wide broadcast manager, would otherwise answer each command again.
        for (ServiceController<?> service : services) {
            service.destroy();
        }
        services.clear();
        for (Class<? extends Service> cls : Arrays.<Class<? extends Service>>asList(KugouPlaybackService.class,
                KugouBackgroundService.class, KGCommonService.class, KGMessageService.class)) {
            Intent intent = new Intent(app, cls);
            ServiceController<?> service = Robolectric.buildService(cls, intent);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, cls),
                    service.get().onBind(intent));
            services.add(service);
        }
        for (ServiceController<?> service : services) {
            service.create();
        }
    }

    @Test
    public void startsThroughPrivacyNoticeToMainFrame() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof KGTinkerApplication);
        host(app);

        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertTrue(privacy.isShowing());
        privacy.findViewById(R.id.privacy_notice_dialog_agree).performClick();
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(MediaActivity.class.getName(), next.getComponent().getClassName());

        FragmentActivity media = Robolectric.buildActivity(MediaActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        Fragment main = media.getSupportFragmentManager().findFragmentByTag(HiFiMainFragmentContainer.class.getName());
        assertTrue(main.isVisible());
        List<Fragment> boards = main.getChildFragmentManager().getFragments();
        assertEquals(3, boards.size());
        assertTrue(boards.get(2) instanceof ViperMainFragment);

        // At 1080x1920 the three board tabs take their share of the tab row and show their names.
        View decor = media.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        ViewGroup row = (ViewGroup) ((ViewGroup) main.getView().findViewById(R.id.tab_view)).getChildAt(0);
        assertEquals(3, row.getChildCount());
        int[] names = {R.string.hifi_main_board_net_music, R.string.hifi_main_board_record, R.string.hifi_main_board_my_music};
        for (int i = 0; i < 3; i++) {
            TextView title = (TextView) row.getChildAt(i).findViewById(R.id.tab_title);
            assertEquals(app.getString(names[i]), title.getText().toString());
            assertTrue(title.isShown() && title.getWidth() > 0 && title.getHeight() > 0);
        }
    }
}
