/*
 * Static helpers for digit strings, yyyyMMdd day arithmetic, memory-saving bitmap decoding,
 * lenient number parsing and formatting, closing streams, and reading asset text. Parsing failures
 * are caught, and the methods return a neutral value such as 0, false or an empty string instead.
 * showTradeNotice builds the trade notice dialog and sets static flags on TradeLoginInfoScreen
 * that its button handlers later change.
 */
package com.android.dazhihui.util;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.dazhihui.DzhApplication;
import com.android.dazhihui.ui.delegate.screen.Appropriateness.ApproriatenessTest;
import com.android.dazhihui.ui.delegate.screen.fund.FundHelper;
import com.android.dazhihui.ui.delegate.screen.trade.TradeLoginInfoScreen;
import com.android.dazhihui.ui.screen.BrowserActivity;
import com.android.dazhihui.ui.screen.stock.TipActivity;
import com.android.dazhihui.ui.widget.ConfirmDialog;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Random;

/**
 * Description:数字操作工具类
 */
public class NumberUtils {
	
	/**
	 * 产生一个长度为length的随机数
	 */
	public static String randomDigits(int length) {
		StringBuffer str = new StringBuffer();
		String digits = "0123456789";
		// A new Random is made on each call; a length of zero or less returns an empty string.
		Random rand = new Random();
		for (int i = 0; i < length; i++) {
			str.append(digits.charAt(rand.nextInt(digits.length())));
		}
		return str.toString();
	}

	/**
	 * 日期加减天数
	 */
	public static String addDays(String date, int days) {
		String add = "";
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		try {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(format.parse(date));
			// Calendar.add carries across month and year ends, and a negative days value moves
			// backwards.
			calendar.add(Calendar.DAY_OF_MONTH, days);
			add = format.format(calendar.getTime());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return add;
	}
	
	//解析图片
	public static Bitmap decodeSampledBitmap(Resources res, int resId , int reqW, int reqH){
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass fills only outWidth and outHeight, without allocating pixels, so the
        // sample size can be chosen first.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        options.inSampleSize = calculateInSampleSize(options, reqW, reqH);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }
	
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqW, int reqH){
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        // The result is a power of two, at least 1, that keeps both halved sides at or above the
        // request. For example, a 2000x1000 image with a request of 500x250 has halves of
        // 1000x500: 1 passes and becomes 2, 2 passes (500>=500, 250>=250) and becomes 4, and 4
        // fails, so it returns 4.
        if(height > reqH || width > reqW){
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while(halfHeight/inSampleSize >= reqH && halfWidth/inSampleSize >= reqW){
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }
	
    /**
     * 判断是否为整数
     */
	public static boolean isInteger(String str) {
		boolean result = false;
		// parseInt rejects decimals and values outside the int range, so "3.5" and "3000000000"
		// both give false.
		if (!TextUtils.isEmpty(str)) {
			try {
				Integer.parseInt(str);
				result = true;
			} catch (NumberFormatException e) {
			}
		}
		return result;
	}
	
	/**
	 * 判断是否为小数
	 */
	public static boolean isDouble(String str) {
		boolean result = false;
		if (!TextUtils.isEmpty(str)) {
			try {
				// parseDouble also accepts forms such as "1e3" and "NaN", which count as decimals
				// here.
				Double.parseDouble(str);
				result = true;
			} catch (NumberFormatException e) {
			}
		}
		return result;
	}
	
	public static int toInt (String str){
		// "3.9" falls through to the double branch and truncates to 3. "3000000000" fails
		// isInteger, parses as a double and the cast clamps it to Integer.MAX_VALUE. Any other
		// text gives 0.
		if (isInteger(str)) {
			return Integer.parseInt(str);
		}else if (isDouble(str)) {
			return (int)Double.parseDouble(str);
		}
		return 0;
	}
	
	public static double toDouble (String str){
		// Non-numeric text returns 0, which can't be told apart from a real "0".
		if (isDouble(str)) {
			return Double.parseDouble(str);
		}
		return 0;
	}

	/**
	 * value in the DecimalFormat pattern, e.g. "0.00"
	 */
	public static String format(double value, String pattern) {
		// DecimalFormat rounds half-even by default, so format(0.125, "0.00") gives "0.12".
		return new DecimalFormat(pattern).format(value);
	}
	
	public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (final IOException ioe) {
        	// The IOException is logged and swallowed, so callers can use this in finally blocks.
        	StringUtils.logError("", "Could not close stream", ioe);
        }
    }
	
	/*
	 * 交易用户须知
	 */
	public static void showTradeNotice(final Activity activity, boolean forcenotice, String content, ConfirmDialog.DialogCallback exitCallback){
		final ConfirmDialog dialog = new ConfirmDialog();
		dialog.setMessage(content);
		dialog.setTitle("信息提示");
		// Without cancel, only the buttons can close the dialog.
		dialog.setCancelable(false);
		// Set before showing; only the appropriateness and ordinary test branches below reset it,
		// while the two broker-id branches clear isPending instead.
		TradeLoginInfoScreen.isNoticeShowing = true;
		// When forcenotice is true the user is offered no exit button.
		if (forcenotice == false) {
			dialog.setNegativeButton("退出委托", exitCallback);
		}
		if (AppConfig.needsRiskEvaluation()) {
			dialog.setPositiveButton("现在测评", new ConfirmDialog.DialogCallback() {
				
				@Override
				public void onClick() {
					// The two broker-id branches open BrowserActivity at a risk-test page passed
					// under "nexturl".
					if (AppConfig.getBrokerId() == 8631) {
						Intent intent =new Intent(activity,BrowserActivity.class);
						Bundle bundle=new Bundle();
						bundle.putString("nexturl", FundHelper.getRiskUrl());
						bundle.putString("names", "风险测评");
						intent.putExtras(bundle);
						activity.startActivity(intent);
						TradeLoginInfoScreen.isPending = false;
					}else if(AppConfig.getBrokerId() == 8627){
						Intent intent =new Intent(activity,BrowserActivity.class);
						Bundle bundle=new Bundle();
						bundle.putString("nexturl", "http://wpttest.broker.example/ywbl/");
						intent.putExtras(bundle);
						activity.startActivity(intent);
						TradeLoginInfoScreen.isPending = false;
					}else if(AppConfig.isAppropriatenessTestNeeded()){
						TradeLoginInfoScreen.isNoticeShowing = false;
						Intent intent = new Intent();
						intent.setClass(activity, ApproriatenessTest.class);
						activity.startActivity(intent);
					}else { // 普通测评
						Bundle bundle = new Bundle();
						Intent intent = new Intent();
						// TipActivity receives type 300 and flags marking a forced, non-fund test.
						bundle.putInt("type",300);
						bundle.putBoolean("fundrisktest", false);
						bundle.putBoolean("isForceTest", true);
						intent.setClass(activity, TipActivity.class);
						TradeLoginInfoScreen.isNoticeShowing = false;
						intent.putExtras(bundle);
						activity.startActivity(intent);
					}
				}
			});
		}
		dialog.show(activity);
	}
	
	public static String readAssetFile(String name) {
		StringBuffer sb = new StringBuffer();
        BufferedReader br = null;
		InputStreamReader is = null;
		try {
            is = new InputStreamReader(DzhApplication.getInstance().getApplicationContext().getAssets().open(name));
            br = new BufferedReader(is);
            String line = null;
            while ((line = br.readLine()) != null) {
                // readLine drops line terminators, so the lines are joined with no separator:
                // "a\nb" reads as "ab".
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }finally{
        	closeAndPrintError(is);
        	closeAndPrintError(br);
        }
		return sb.toString();
	}
	
	/**
	 * Same as closeQuietly, but failures go to printStackTrace rather than the log.
	 */
	public static void closeAndPrintError(Closeable closeable){
		if (closeable != null) {
			try {closeable.close();} catch (IOException e) {e.printStackTrace();}
		}
	}
}
