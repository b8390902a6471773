/*
 * Reapplies the theme on resume whenever ThemeManager's themeName differs from the last theme
 * applied, and applies screen brightness on every resume.
 */
package com.peldevo.pad.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.peldevo.pad.util.BrightnessHelper;
import com.peldevo.pad.util.ThemeManager;

public abstract class ThemedFragment extends Fragment {
  private ThemeManager themeManager;
  private String currentTheme;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    themeManager = ThemeManager.getInstance();
    // Any other current theme makes the first onResume call applyTheme.
    currentTheme = "default_theme";
  }

  @Override
  public void onResume() {
    super.onResume();
    if (!currentTheme.equals(themeManager.themeName)) {
      applyTheme();
    }
    BrightnessHelper.applyBrightness(getActivity());
  }

  public void applyTheme() {
    // Subclasses must call super so the applied theme name is recorded; otherwise every resume
    // reapplies it.
    currentTheme = themeManager.themeName;
  }
}
