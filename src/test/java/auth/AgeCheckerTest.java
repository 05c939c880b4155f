package auth;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AgeCheckerTest {

    @After
    public void tearDown() {
        UserInfo.millsec = "";
    }

    @Test
    public void adultFromEighteenthBirthdayByServerTime() {
        // the server's time at login, 2026-06-15 12:00 (UTC+8)
        UserInfo.millsec = "1781496000000";
        assertTrue(AgeChecker.isAdult("110105200806150016"));
        assertFalse(AgeChecker.isAdult("110105200806160011"));
    }
}
