/*
 * Pairs an int id, kept as market, with a raw quote body; the array is stored and returned as is,
 * so changes to it by any holder are shared.
 */
package com.android.dazhihui.ui.delegate.model;

// One raw quote record: its id and body.
public class QuoteItem {
    private final int market;
    private final byte[] body;

    public QuoteItem(int market, byte[] body) {
        this.market = market;
        this.body = body;
    }

    public int getMarket() {
        return this.market;
    }

    public byte[] getBody() {
        return this.body;
    }
}
