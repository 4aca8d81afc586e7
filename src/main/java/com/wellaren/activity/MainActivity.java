/*
 * Entry activity: picks the theme from the app's ThemeManager and hosts one ModuleWebFragment for
 * the module given by the ModuleId extra. Up navigation is sent to back, which finishes this
 * single-screen activity.
 */
package com.wellaren.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.learn.cooking.oomo.R;
import com.wellaren.common.ThemeManager;
import com.wellaren.context.ApplicationContext;
import com.wellaren.web.ModuleWebFragment;

public class MainActivity extends AppCompatActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setTheme has to run before super.onCreate, or the dark theme does not reach the views
		// the activity creates.
		if (((ApplicationContext) getApplicationContext()).themeManager.getTheme() == ThemeManager.Theme.DARK) {
			setTheme(R.style.Theme_AppCompat);
		}
		super.onCreate(savedInstanceState);
		// A recreated activity gets its fragment back from the FragmentManager.
		if (savedInstanceState == null) {
			Bundle args = new Bundle();
			// A missing extra gives id 0, the first module.
			args.putLong("ModuleId", getIntent().getLongExtra("ModuleId", 0));
			Fragment fragment = new ModuleWebFragment();
			fragment.setArguments(args);
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		}
	}

	@Override
	public boolean onSupportNavigateUp() {
		onBackPressed();
		return true;
	}
}
