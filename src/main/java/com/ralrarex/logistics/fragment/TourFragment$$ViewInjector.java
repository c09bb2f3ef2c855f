/*
 * Binds TourFragment's views from a source: the tour name text and edit button are looked up as
 * required views and stored in the fragment's fields, and item clicks on the list are passed to
 * onStopCLicked with all four arguments.
 */
package com.ralrarex.logistics.fragment;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ralrarex.logistics.R;

public class TourFragment$$ViewInjector {

  public static void inject(ButterKnife.Finder finder, final com.ralrarex.logistics.fragment.TourFragment target, Object source) {
    View view = finder.findRequiredView(source, R.id.tourname, "field 'mTourNameView'");
    target.mTourNameView = (TextView) view;
    view = finder.findRequiredView(source, R.id.btn_edit_tour, "field 'mButtonEditTour'");
    target.mButtonEditTour = view;
    ((AdapterView<?>) finder.findRequiredView(source, android.R.id.list, "method 'onStopCLicked'")).setOnItemClickListener(
      new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(
          AdapterView<?> parent,
          View v,
          int position,
          long id
        ) {
          target.onStopCLicked(parent, v, position, id);
        }
      });
  }

  /**
   * Clears only the two fields; the click listener stays on the list.
   */
  public static void reset(com.ralrarex.logistics.fragment.TourFragment target) {
    target.mTourNameView = null;
    target.mButtonEditTour = null;
  }
}
