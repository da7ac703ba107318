package com.jalreza.videoreward;

/**
 * The reward that a spot pays: the spot and network ids, the currency and the amount.
 */
public class BellevioVideoRewardDistResponse {
    /**
     * spId and nid stay 0 until set. In load all four are set together, once a spot's config has
     * spid.
     */
    private int spId;
    private int nid;
    private String currency;
    /**
     * The amount stays a string, as read from the config. A config line without it leaves null.
     */
    private String amount;

    public int getSpId() {
        return spId;
    }

    public void setSpId(int spId) {
        this.spId = spId;
    }

    public int getNid() {
        return nid;
    }

    public void setNid(int nid) {
        this.nid = nid;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }
}
