/*
 * Forwards each candidate point the ZXing decoder reports to a ViewfinderView, which keeps it only
 * until its next draw clears the set.
 */
package com.mirolio.merchant.siysoft.zxing.view;

import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;

/**
 * Description: 位置的可能点回调
 */

public final class PossiblePointCallback implements ResultPointCallback {

    private final ViewfinderView view;

    public PossiblePointCallback(ViewfinderView view) {
        this.view = view;
    }

    @Override
    public void foundPossibleResultPoint(ResultPoint point) {
        view.addPossibleResultPoint(point);
    }
}
