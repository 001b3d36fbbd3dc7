package com.zenlavia.solutionviva;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The program's start: resolves the manifest's launcher activity, starts it under Robolectric
 * against the backend stand-in and prints what its screen shows (README: "Start").
 */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {

	@Test
	public void launcherShowsLoginForm() throws Exception {
		TestSupport.pointAtBackend();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(main, 0);
		// setPackage limits the query to this app, and exactly one match is required, so
		// found.get(0) cannot pick between several launchers.
		assertEquals(1, found.size());
		Class<? extends Activity> launcher = Class.forName(found.get(0).activityInfo.name)
				.asSubclass(Activity.class);
		Activity activity = TestSupport.start(launcher, main);

		System.out.println("== " + launcher.getName() + " shows:");
		print(activity.getWindow().getDecorView(), "");
		assertNotNull(activity.findViewById(R.id.edtUsuarioAL));
		assertNotNull(activity.findViewById(R.id.edtLoginAL));
		Button enter = activity.findViewById(R.id.btnIngresarAL);
		assertEquals(View.VISIBLE, enter.getVisibility());
	}

	/**
	 * Walks depth-first. Returning on a view that isn't visible also skips its whole subtree,
	 * because the check comes before the recursion.
	 */
	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// Prefers the view's text, then its hint in parentheses, else an empty string.
			String shown = text.getText().length() > 0 ? text.getText().toString()
					: text.getHint() != null ? "(" + text.getHint() + ")" : "";
			// CompoundButton is tested before Button because it extends Button; otherwise a
			// checkbox would print as "button".
			String kind = view instanceof EditText ? "field" : view instanceof CompoundButton ? "check"
					: view instanceof Button ? "button" : "text";
			// Empty fields still print, so blank inputs show up in the listing.
			if (!shown.isEmpty() || view instanceof EditText)
				System.out.println(indent + kind + ": " + shown);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
				print(group.getChildAt(i), indent + "  ");
		}
	}
}
