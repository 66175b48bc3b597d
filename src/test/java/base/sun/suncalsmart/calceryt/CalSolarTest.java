package base.sun.suncalsmart.calceryt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CalSolarTest {

    // Warsaw on 21 June 2026, noon UV index 9.13, clear sky.
    private static int june(int hour, int typ) {
        return CalSolar.start(2026, 6, 21, hour, 0, 21.01, 52.23, 9.13, typ, 4);
    }

    @Test
    public void juneMiddayGivesTwiceTheMinuteOfTheDoseLimit() {
        assertEquals(44, june(10, 2));
    }

    @Test
    public void nightGivesZero() {
        assertEquals(0, june(22, 2));
    }

    @Test
    public void higherSkinTypeGivesLongerTimeAndCloudsLonger() {
        assertTrue(june(10, 3) > june(10, 2));
        assertTrue(june(10, 1) < june(10, 2));
        assertTrue(CalSolar.start(2026, 6, 21, 10, 0, 21.01, 52.23, 9.13, 2, 0) > june(10, 2));
    }

    @Test
    public void ozoneOrSunOutsideTheVitaminDTableStillGivesATime() {
        // A UV reading below the model's at the most ozone leaves ozone 0.
        assertEquals(0, CalSolar.start(2026, 6, 21, 10, 0, 21.01, 52.23, 0.1, 2, 4));
        // High sun at latitude 10 with a reading above the model's at the least ozone.
        assertTrue(CalSolar.start(2026, 6, 21, 10, 0, 21.01, 10, 15, 2, 4) > 0);
    }
}
