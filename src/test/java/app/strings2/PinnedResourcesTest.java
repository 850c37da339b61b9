/*
 * Checks that the numeric IDs in StringRes and ViewIds equal the generated R values, and that a
 * string looked up through either ID is the same.
 */
package app.strings2;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import uk.gov.HomeOffice.ho1.R;

@RunWith(RobolectricTestRunner.class)
public class PinnedResourcesTest {
    @Test
    public void numericIdsReachTheSameResourcesAsR() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(R.string.btn_close, StringRes.btn_close);
        assertEquals(context.getString(R.string.btn_close), context.getString(StringRes.btn_close));
        assertEquals(R.id.fragment_container, ViewIds.fragment_container);
    }
}
