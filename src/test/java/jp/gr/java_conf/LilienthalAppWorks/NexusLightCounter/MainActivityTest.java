package jp.gr.java_conf.LilienthalAppWorks.NexusLightCounter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.Intent;
import android.util.Pair;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startShowsVersionCategoriesContentsAndRank() {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		assertEquals("1.1.1", ((TextView)activity.findViewById(R.id.txtBldNm)).getText().toString());
		Spinner category = (Spinner)activity.findViewById(R.id.spnContentsCategory);
		assertEquals(5, category.getCount());
		assertEquals("Dungeon", ((Pair<String,String>)category.getItemAtPosition(0)).second);
		Spinner content = (Spinner)activity.findViewById(R.id.spnCompleteContent);
		assertEquals(3, content.getCount());
		assertEquals("Dim", ((Button)activity.findViewById(R.id.btnSubmit)).getText().toString());
		assertEquals("0", ((TextView)activity.findViewById(R.id.lblTotalPoint)).getText().toString());
		assertFalse(activity.findViewById(R.id.btnToMain).isEnabled());
	}
}
