/*
 * Binds CheckListFragment's list and progress bar by view id when ButterKnife.inject runs, and
 * fails if either view is missing from the layout; reset sets both fields back to null.
 */
package com.ralrarex.logistics.ui.fragments;

import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.ralrarex.logistics.R;

public class CheckListFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, CheckListFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, android.R.id.list, "field 'mList'");
    target.mList = (ListView) view;
    view = finder.findRequiredView(source, R.id.progress, "field 'mProgress'");
    target.mProgress = (ProgressBar) view;
  }

  public static void reset(CheckListFragment target) {
    target.mList = null;
    target.mProgress = null;
  }
}
