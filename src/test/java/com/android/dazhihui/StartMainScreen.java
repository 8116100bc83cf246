/*
 * Runs MainScreen under Robolectric with native graphics while StandIns serves its hosts. It then
 * prints every visible non-empty text in view-tree order and saves the drawn decor view as a PNG
 * under target.
 */
package com.android.dazhihui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.dazhihui.ui.screen.stock.MainScreen;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

// The start command (see README): the stand-ins, then MainScreen under Robolectric; prints the
// texts of the first screen and writes target/main-screen.png.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartMainScreen
{
  @Rule
  public StandIns standIns = new StandIns();
  
  @Test
  public void start() throws Exception
  {
    MainScreen screen = Robolectric.buildActivity(MainScreen.class).setup().get();
    StandIns.await(() -> true);
    View root = screen.getWindow().getDecorView();
    printTexts(root);
    // The bitmap takes the decor view's laid-out size, and native graphics mode makes draw render
    // real pixels; a zero size makes createBitmap throw.
    Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(bitmap));
    // The target directory must already exist, or FileOutputStream throws FileNotFoundException.
    File file = new File("target", "main-screen.png");
    try (FileOutputStream out = new FileOutputStream(file)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("screenshot: " + file.getAbsolutePath());
  }
  
  private static void printTexts(View view)
  {
    // A hidden or gone view is skipped together with all its children.
    if (view.getVisibility() != View.VISIBLE) {
      return;
    }
    if (view instanceof TextView && ((TextView)view).getText().length() > 0) {
      System.out.println(((TextView)view).getText());
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++) {
        printTexts(((ViewGroup)view).getChildAt(i));
      }
    }
  }
}
