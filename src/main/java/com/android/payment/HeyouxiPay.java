/*
 * Sells one of 16 game items through the GameInterface billing SDK behind a confirmation dialog.
 * pay shows a dialog for the item, and OK hands the index to payReal. payReal starts SDK billing
 * with the matching code. When the SDK answers, it reports the outcome to the caller and queues a
 * fee record for PayLog to upload. Cancel reports failure without billing.
 */
package com.android.payment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;

import cn.cmgame.billing.api.GameInterface;

import java.util.UUID;

public class HeyouxiPay implements CommonPayInterface {

	private static final String TAG = "HeyouxiPay";

	public static final String SSAPP_FEE_CALLBACK_ACTION = "SSAPP.FEE.CALLBACK.ACTION";

	/**
	 * Parallel tables indexed by item index minus one, so valid indexes run 1–16; index 1 bills
	 * "001" and logs the first price and name.
	 */
	private static String[] FeeMoneys = { "1200", "800", "1200", "1000", "1200", "1000", "1200", "600", "800", "600",
			"800", "400", "2000", "2000", "600", "1200" };
	private static String[] FeePoints = { "金币大礼包", "武器礼包-激活霸者怒斩", "武器礼包-激活光之武士", "技能礼包-激活狂暴电磁波", "技能礼包-激活雷霆之怒",
			"战车礼包-激活烽火流星", "战车礼包-激活黄金战神", "升级礼包1", "升级礼包2", "金币礼包", "战斗礼包1", "战斗礼包2", "战车大礼包",
			"至尊大礼包", "过关奖励", "限时特惠大礼包" };
	private static String[] BillingIndexs = { "001", "002", "003", "004", "005", "006", "007", "008", "009", "010",
			"011", "012", "013", "014", "015", "016" };
	private static Activity activity;
	private static CommonPayCallback commonPayCallback;

	/**
	 * Creating this backend is what initializes the billing SDK; CommonPay.init does it once.
	 */
	public HeyouxiPay(Activity activity) {
		GameInterface.initializeApp(activity);
	}

	@Override
	public void exit(Activity activity) {
		GameInterface.exit(activity, new GameInterface.GameExitCallback() {

			@Override
			public void onConfirmExit() {
				activity.finish();
			}

			@Override
			public void onCancelExit() {
			}
		});
	}

	@Override
	public void pay(Activity activity, int index, CommonPayCallback commonPayCallback) {
		showPayDialog(activity, index, commonPayCallback);
	}

	private int getPayPopLayout(Context context, int index) {
		// Layouts are numbered from zero: index 1 loads activity_billing_0 and index 16 loads
		// activity_billing_15.
		return ResourceUtil.getLayoutResourceId(context, "activity_billing_" + (index - 1));
	}

	private void showPayDialog(final Activity activity, final int index,
			final CommonPayCallback commonPayCallback) {
		int style = ResourceUtil.getStyleResourceId(activity, "zy_pay_dialog_style");
		final Dialog dialog = new Dialog(activity, style);
		dialog.setContentView(getPayPopLayout(activity, index));
		int buttonCancel = ResourceUtil.getIdResourceId(activity, "imageButton_cancle");
		View cancelView = dialog.findViewById(buttonCancel);
		final String uuidOrderId = UUID.randomUUID().toString();
		cancelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Cancel only reports result 2 to the caller; no billing and no fee log happen on
				// this path.
				commonPayCallback.onPayResult(2, index);
			}
		});
		int buttonOk = ResourceUtil.getIdResourceId(activity, "imageButton_ok");
		View okView = dialog.findViewById(buttonOk);
		okView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				payReal(activity, index, uuidOrderId, commonPayCallback);
			}
		});

		dialog.show();
		// Back press and outside touches are disabled, so only the two buttons close the dialog
		// and each reports exactly one path.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
	}

	private void uploadFeeLog(Activity activity, String code, String productName, String money, String desc) {
		try {
			PayLog.uploadLogAsync(activity.getApplicationContext(), 6, code, productName, money, desc);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void payReal(final Activity activity, final int index, String orderId,
			final CommonPayCallback commonPayCallback) {
		try {
			// An index outside 1–16 fails on the array read before doBilling; the catch swallows
			// it, so neither the callback nor the log fires.
			GameInterface.doBilling(activity, true, true, BillingIndexs[index - 1], null,
					new GameInterface.IPayCallback() {
				public void onResult(int resultCode, String billingIndex, Object arg2) {
					// The caller sees 0 only for resultCode 1 and 2 for everything else, while the
					// uploaded code keeps failure "2" apart from cancel "1".
					switch (resultCode) {
					case 1:// 购买道具：成功
						commonPayCallback.onPayResult(0, index);
						String text1 = "购买道具：[" + billingIndex + "]" + " 成功！";
						uploadFeeLog(activity, "0", FeePoints[index - 1], FeeMoneys[index - 1], "success");
						break;
					case 2:// 购买道具：失败
						String text2 = "购买道具：[" + billingIndex + "]" + " 失败！";
						commonPayCallback.onPayResult(2, index);
						uploadFeeLog(activity, "2", FeePoints[index - 1], FeeMoneys[index - 1], "fail");
						break;
					default:
						String text3 = "购买道具：[" + billingIndex + "]" + " 取消！";
						commonPayCallback.onPayResult(2, index);
						uploadFeeLog(activity, "1", FeePoints[index - 1], FeeMoneys[index - 1], "cancel");
						break;
					}
				}

			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
