/*
 * Callback pair that receives the dialog when it is confirmed or cancelled.
 */
package com.mirolio.merchant.util;

import android.content.DialogInterface;

public interface DialogCallback{
	public abstract void onConfirm(DialogInterface dialog);
	public abstract void onCancel(DialogInterface dialog);
}
