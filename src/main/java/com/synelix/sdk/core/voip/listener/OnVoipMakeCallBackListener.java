/*
 * Callback that receives an ECError along with the from and to values.
 */
package com.synelix.sdk.core.voip.listener;

import com.synelix.sdk.ECError;

public interface OnVoipMakeCallBackListener {
	public void onMakeCallback(ECError error, String from, String to);
}
