package net.renretix.fdtodolist;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Base of the app's Robolectric tests: each test starts from a fresh app state. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    @Before
    public void freshAppState() throws Exception {
        AppStart.reset();
    }
}
