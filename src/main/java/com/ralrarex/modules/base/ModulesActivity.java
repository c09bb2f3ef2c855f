/*
 * Base FragmentActivity that forwards its lifecycle to pluggable ActivityModule objects.
 * Subclasses override provideModules. onCreate collects the modules and hands each one the saved
 * state and this activity as host. Every later lifecycle method calls the framework first and then
 * each module in list order.
 */
package com.ralrarex.modules.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Set of modules for activity like ActionbarLogoModule etc..
 * 
 * See documentation of <code>ActionbarLogoModule</code>
 * 
 */
public class ModulesActivity extends FragmentActivity {

	private List<ActivityModule> mModules;

	public ModulesActivity() {
		mModules = new ArrayList<ActivityModule>();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Modules are gathered only here. With the default provideModules the list stays empty,
		// and every forward does nothing.
		mModules.addAll(provideModules());

		for (ActivityModule module : mModules)
			module.onCreate(savedInstanceState, this);

	}

	/**
	 * Override to supply modules; they are added to mModules in the collection's iteration order.
	 */
	protected Collection<ActivityModule> provideModules() {
		return new ArrayList<ActivityModule>();
	}

	@Override
	protected void onStart() {
		super.onStart();
		for (ActivityModule module : mModules)
			module.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		for (ActivityModule module : mModules)
			module.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		for (ActivityModule module : mModules)
			module.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		for (ActivityModule module : mModules)
			module.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		for (ActivityModule module : mModules)
			module.onDestroy();
	}
}
