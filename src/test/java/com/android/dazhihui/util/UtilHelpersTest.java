/*
 * Checks DialogUtils.createDialog and the NumberUtils conversions against the Robolectric
 * application context; each assertion pairs one input with the exact result the helper must give.
 */
package com.android.dazhihui.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// The helpers of util/DialogUtils and util/NumberUtils.
@RunWith(RobolectricTestRunner.class)
public class UtilHelpersTest
{
  @Test
  public void dialogTakesTheFirstTextAsTitleAndTheSecondAsMessage()
  {
    // Both listeners are null, yet the dialog must still show, with the first text as title, the
    // second as message and the fourth on the negative button.
    AlertDialog dialog = DialogUtils.createDialog(RuntimeEnvironment.getApplication(), "标题", "内容", "确定", "取消",
        null, null);
    dialog.show();
    assertEquals("标题", shadowOf(dialog).getTitle().toString());
    assertEquals("内容", shadowOf(dialog).getMessage().toString());
    assertEquals("取消", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
  }
  
  @Test
  public void numberHelpers()
  {
    assertEquals(12, NumberUtils.toInt("12"));
    // toInt drops the fraction toward zero, so -12.9 becomes -12, not -13; text that is not a
    // number gives 0.
    assertEquals(-12, NumberUtils.toInt("-12.9"));
    assertEquals(0, NumberUtils.toInt("abc"));
    assertEquals(1.5, NumberUtils.toDouble("1.5"), 0);
    assertEquals(0, NumberUtils.toDouble(""), 0);
    // addDays works on yyyyMMdd strings and must carry across a leap-year month end and back over
    // a year start; input that is not a date gives an empty string.
    assertEquals("20240301", NumberUtils.addDays("20240228", 2));
    assertEquals("20231231", NumberUtils.addDays("20240101", -1));
    assertEquals("", NumberUtils.addDays("abc", 1));
    assertTrue(NumberUtils.randomDigits(6).matches("\\d{6}"));
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.outWidth = 2000;
    options.outHeight = 1000;
    // A 2000x1000 image asked down to 300x300 is sampled by 2; asked for at its own size it stays
    // at 1.
    assertEquals(2, NumberUtils.calculateInSampleSize(options, 300, 300));
    assertEquals(1, NumberUtils.calculateInSampleSize(options, 2000, 1000));
  }
}
