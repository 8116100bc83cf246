/*
 * The two themes passed to the colour hooks; SettingFragment treats BLACK as the dark theme and
 * anything else as light.
 */
package com.android.dazhihui.ui.screen;

/**
 * Day/night theme event.
 */
public enum ColorEvent {
    BLACK, WHITE
}
