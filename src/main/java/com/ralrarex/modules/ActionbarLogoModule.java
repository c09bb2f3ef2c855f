package com.ralrarex.modules;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.ralrarex.model.LoginResult;
import com.ralrarex.model.Profile;
import com.ralrarex.modules.base.ActivityModule;
import com.ralrarex.ontkernel.R;
import com.ralrarex.ontkernel.tour_db.ONT_DataSource;
import com.ralrarex.utils.Constants;

import java.util.List;

/**
 * 
 * Changing logo in actionbar and started with activity.
 * 
 * Principle of modules.
 * 
 * Module is pluggable from parent activity, can listen to the change of lifecycel of parent activity
 * by calling onStart, onResume, onPause, onStop, onDesotry of parent activity.
 * 
 * Developer have to choose in whitch modules is activity interested and build is via
 * ModulesActivity sending him a list of his activity modules.
 * 
 * 
 */
public class ActionbarLogoModule implements ActivityModule {

  private static final String tag = ActionbarLogoModule.class.getSimpleName();

  private ImageView mActionbarImageView;
  private Activity mHost;
  private ONT_DataSource mDataSource;

  @Override
  public void onCreate(Bundle savedInstance, Activity host) {

    mHost = host;

    ActionBar actionbar = host.getActionBar();

    actionbar.setDisplayShowCustomEnabled(true);

    LayoutInflater li = LayoutInflater.from(mHost);
    View abCustomView = li.inflate(R.layout.actionbar_customview, null);

    mActionbarImageView = (ImageView) abCustomView.findViewById(R.id.actionbar_logo);

    actionbar.setCustomView(abCustomView);

    mDataSource = ONT_DataSource.getInstance(host);

  }

  public void reloadImage() {

    if (Constants.DEBUG) {
      Log.d(tag, "reloadImage()");
    }

    try {
      LoginResult loginData = mDataSource.getLoginResult();

      if (loginData != null) {
        List<Profile> profiles = loginData.getProfiles();

        if (profiles != null && profiles.size() > 0) {
          String profileUrl = profiles.get(0).getLogo();
          String profileOrganisation = profiles.get(0).getOrganisation();

          if (Constants.DEBUG) {
            Log.d(tag, "reloadImage()" + " url=" + profileUrl + ",profileOrganisation" + profileOrganisation);
          }

          Picasso.with(mHost).load(profileUrl).into(mActionbarImageView);

        }

      }

    } finally {
    }

  }

  @Override
  public void onStart() {
    reloadImage();
  }

  @Override
  public void onResume() {
  }

  @Override
  public void onPause() {
  }

  @Override
  public void onStop() {
  }

  @Override
  public void onDestroy() {
  }

}
