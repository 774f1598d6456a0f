/*
 * Holds only a locked money amount, as a float.
 */
package com.raldator.android.askway.model;

public class SdUserWallet {
    private float lockMoney;

    public float getLockMoney() {
        return lockMoney;
    }
}
