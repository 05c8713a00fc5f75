/*
 * Checks FetchTask.load against hosts under the reserved .invalid domain, which never resolve. A
 * failed load on alpha1 leaves url pointing at alpha2, and the reverse. A failed load on any other
 * host keeps its url and returns the <getfromurlerror/> marker.
 */
package net;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FetchTaskTest {

    @Test
    public void failedFetchRetriesTheOtherAlphaHostOnly() {
        FetchTask task = new FetchTask(99);
        task.load("http://alpha1.nowhere.invalid/api");
        assertEquals("http://alpha2.nowhere.invalid/api", task.url);
        task = new FetchTask(99);
        task.load("http://alpha2.nowhere.invalid/api");
        assertEquals("http://alpha1.nowhere.invalid/api", task.url);
        task = new FetchTask(99);
        assertEquals("<getfromurlerror/>", task.load("http://beta.nowhere.invalid/api"));
        assertEquals("http://beta.nowhere.invalid/api", task.url);
    }
}
