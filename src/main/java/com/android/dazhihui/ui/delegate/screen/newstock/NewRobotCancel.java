package com.android.dazhihui.ui.delegate.screen.newstock;

/**
 * The robot's cancel page ("type" 1); shows its tab title.
 */
public class NewRobotCancel extends NewRobotEntrust {
}
