package com.zenlavia.solutionviva;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;

import com.zenlavia.solutionviva.firm.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The leftover activities that nothing in the app opens are declared in the
 * manifest and open when started.
 */
@RunWith(RobolectricTestRunner.class)
public class LeftoversTest {

	@Test
	public void leftoverActivitiesAreDeclaredAndOpen() throws Exception {
		for (Class<? extends Activity> type : new Class[] { ActivityCrom.class, ActivityScan.class, MainActivity.class }) {
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
			assertNotNull(type.getName(), RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0));
			Activity activity = TestSupport.start(type, intent);
			TestSupport.idle();
			assertFalse(type.getName(), activity.isFinishing());
			if (activity instanceof ActivityCrom) // its countdown's end date is long past
				assertEquals("Feliz A\u00f1o 2015", TestSupport.text(activity, R.id.timer));
		}
	}
}
