/*
 * Hosts SectionManageFragment in the sub_content_frame container. On the first visit only, it
 * opens SectionManagerGuideActivity over the screen with a fade. The manager_guide_view flag is
 * saved as soon as the guide starts, so how the guide ends does not matter.
 */
package com.peldevo.pad.activity;

import android.content.Intent;
import android.os.Bundle;

import com.peldevo.pad.R;
import com.peldevo.pad.util.ConfigPrefs;

public class SectionManageActivity extends BaseActivity {

  private SectionManageFragment sectionFragment;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.sub_content_frame);
    // Show the guide only the first time
    if (!ConfigPrefs.getConfigFlag("manager_guide_view", this)) {
      final Intent intent = new Intent(SectionManageActivity.this, com.peldevo.pad.activity.SectionManagerGuideActivity.class);
      startActivity(intent);
      overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
      // Written right after the guide is started, so any later onCreate skips the guide.
      ConfigPrefs.putConfigBoolean("manager_guide_view", true, this);
    }
    sectionFragment = new SectionManageFragment();
    // replace removes whatever fragment sits in the container. On recreation, the restored
    // fragment is swapped for this new one instead of being stacked.
    getSupportFragmentManager().beginTransaction().replace(R.id.sub_content_frame, sectionFragment).commit();
  }

  @Override
  public final void applyTheme() {
    super.applyTheme();
    // Theming is forwarded to the fragment and skipped while the field is still null.
    if (sectionFragment != null) {
      sectionFragment.applyTheme();
    }
  }
}
