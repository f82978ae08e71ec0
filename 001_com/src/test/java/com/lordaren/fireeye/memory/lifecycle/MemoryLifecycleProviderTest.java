package com.lordaren.fireeye.memory.lifecycle;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MemoryLifecycleProviderTest {

    /** Records the events that the memory module's lifecycle owner passes on. */
    private static class Recorder implements MemoryLifecycleListener {
        final List<String> events = new ArrayList<>();

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            events.add("activity created");
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            events.add("activity destroyed");
        }

        @Override
        public void onFragmentCreated(FragmentManager fm, Fragment fragment, Bundle savedInstanceState) {
            events.add("fragment created");
        }

        @Override
        public void onFragmentViewCreated(FragmentManager fm, Fragment fragment, View view, Bundle savedInstanceState) {
            events.add("fragment view created");
        }

        @Override
        public void onFragmentViewDestroyed(FragmentManager fm, Fragment fragment) {
            events.add("fragment view destroyed");
        }

        @Override
        public void onFragmentDestroyed(FragmentManager fm, Fragment fragment) {
            events.add("fragment destroyed");
        }
    }

    public static class ViewFragment extends Fragment {
        @Override
        public View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, Bundle state) {
            return new View(inflater.getContext());
        }
    }

    @Test
    public void providerStartTracksActivitiesAndTheirFragments() {
        Robolectric.setupContentProvider(MemoryLifecycleProvider.class);
        Recorder recorder = new Recorder();
        MemoryLifecycleOwner.INSTANCE.registerLifecycleListener(recorder);
        try {
            ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
            controller.get().getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new ViewFragment()).commitNow();
            controller.pause().stop().destroy();
            List<String> expected = new ArrayList<>();
            expected.add("activity created");
            expected.add("fragment created");
            expected.add("fragment view created");
            expected.add("activity destroyed");
            expected.add("fragment view destroyed");
            expected.add("fragment destroyed");
            assertEquals(expected, recorder.events);
        } finally {
            MemoryLifecycleOwner.INSTANCE.unregisterLifecycleListener(recorder);
        }
    }
}
