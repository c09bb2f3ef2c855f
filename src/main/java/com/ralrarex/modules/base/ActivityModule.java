package com.ralrarex.modules.base;

import android.app.Activity;
import android.os.Bundle;

public interface ActivityModule {
  /**
   * Called from Activity when view is created.
   */
  public void onCreate(Bundle savedInstance, Activity host);

  public void onStart();

  public void onResume();

  public void onPause();

  public void onStop();

  public void onDestroy();
}
