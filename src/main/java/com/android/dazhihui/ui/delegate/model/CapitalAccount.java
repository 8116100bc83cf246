/*
 * Holds one currency's capital figures as the strings received, with no parsing, so callers
 * convert them before any arithmetic.
 */
package com.android.dazhihui.ui.delegate.model;

/**
 * One currency's capital (11104): total assets 1087, market value 1065, profit 1064, available
 * 1078, withdrawable 1079.
 */
public class CapitalAccount {
    /**
     * None of these five values is derived from another; each is only what its setter last stored,
     * null until set.
     */
    private String totalBalance;
    private String marketValue;
    private String profit;
    private String availableBalance;
    /**
     * Kept apart from availableBalance; the two can differ, and neither is computed from the
     * other.
     */
    private String fetchBalance;

    public String getTotalBalance() {
        return totalBalance;
    }

    public void setTotalBalance(String totalBalance) {
        this.totalBalance = totalBalance;
    }

    public String getMarketValue() {
        return marketValue;
    }

    public void setMarketValue(String marketValue) {
        this.marketValue = marketValue;
    }

    public String getProfit() {
        return profit;
    }

    public void setProfit(String profit) {
        this.profit = profit;
    }

    public String getAvailableBalance() {
        return availableBalance;
    }

    public void setAvailableBalance(String availableBalance) {
        this.availableBalance = availableBalance;
    }

    public String getFetchBalance() {
        return fetchBalance;
    }

    public void setFetchBalance(String fetchBalance) {
        this.fetchBalance = fetchBalance;
    }
}
