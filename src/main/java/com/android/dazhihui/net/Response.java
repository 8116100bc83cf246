package com.android.dazhihui.net;

// An answer delivered to a RequestListener.
public interface Response {}
