/*
 * One test pins what formatCompactNumber returns: with false it leaves 99999 whole and shows
 * 100000 as 100K, while with true it compacts from 1000. Values are cut to one decimal, not
 * rounded (1299 gives 1.2K), a .0 is dropped, and the minus sign is kept.
 */
package utility;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The amount forms every coin and diamond counter shows.
 */
@RunWith(RobolectricTestRunner.class)
public class GameUtilsTest {

    @Test
    public void compactNumbersCutToOneDecimalWithTheirUnit() {
        assertEquals("99999", GameUtils.formatCompactNumber(false, 99999));
        assertEquals("100K", GameUtils.formatCompactNumber(false, 100000));
        assertEquals("999", GameUtils.formatCompactNumber(true, 999));
        assertEquals("1.2K", GameUtils.formatCompactNumber(true, 1299));
        assertEquals("3.4M", GameUtils.formatCompactNumber(true, 3400000));
        assertEquals("2B", GameUtils.formatCompactNumber(true, 2000000000L));
        assertEquals("-2.5K", GameUtils.formatCompactNumber(true, -2500));
    }
}
