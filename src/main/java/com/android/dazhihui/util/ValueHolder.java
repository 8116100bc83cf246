/*
 * Mutable holder for a type, name, count and flag, defaulting to zero or empty.
 */
package com.android.dazhihui.util;

/**
 * Description:数值容器
 */
public class ValueHolder {

	public int type = 0;
	public String name = "";
	public int count = 0;
	public int flag = 0;
}
