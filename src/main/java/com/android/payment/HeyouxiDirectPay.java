/*
 * Charges a game item straight through the GameInterface billing SDK, with no confirmation dialog
 * on the pay path. pay remaps the caller's index through getRealIndex. payReal then uses the
 * mapped value to pick the billing code and product tables, and also reports it back through the
 * callback. Each SDK result goes to the caller first and is then queued for upload by PayLog.
 */
package com.android.payment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;

import cn.cmgame.billing.api.GameInterface;

import java.util.UUID;

public class HeyouxiDirectPay implements CommonPayInterface {

	private static final String TAG = "HeyouxiPay";

	public static final String SSAPP_FEE_CALLBACK_ACTION = "SSAPP.FEE.CALLBACK.ACTION";

	/**
	 * FeeMoneys, FeePoints and BillingIndexs are parallel: entry n-1 describes item index n, so a
	 * mapped index must stay within 1–17.
	 */
	private static String[] FeeMoneys = { "400", "400", "800", "2000", "200", "1000", "100", "300", "200", "1000",
			"800", "400", "600", "1600", "2000", "1000", "2000" };
	private static String[] FeePoints = { "送步数复活", "送时间复活", "升级vip", "畅玩大礼包", "获取生命", "获取无限生命", "获取步数", "获取时间",
			"获取魔法", "解锁108关卡", "送步数复活", "送时间复活", "获取生命", "获取无限生命", "登录大礼包", "退出大礼包", "解锁全部生命及108关卡" };

	private static String[] BillingIndexs = { "006", "005", "升级vip", "012", "004", "009", "001", "003", "002", "008",
			"006", "005", "004", "009", "010", "007", "011" };
	private static Activity activity;
	private static CommonPayCallback commonPayCallback;

	public HeyouxiDirectPay(Activity activity) {
		GameInterface.initializeApp(activity);
	}

	// Maps the caller's index to the billing entry actually used
	private int getRealIndex(int index) {
		// Only indexes 1, 2, 5, 6, 11, 12 and 13 change; for example 1 becomes 11 and 12 becomes
		// 17, while 3 falls to default and stays 3.
		switch (index) {
		case 1:
			index = 11;
			break;
		case 2:
			index = 12;
			break;
		case 5:
			index = 13;
			break;
		case 6:
			index = 14;
			break;
		case 11:
			index = 15;
			break;
		case 12:
			index = 17;
			break;
		case 13:
			index = 16;
			break;
		default:
			break;
		}
		return index;
	}

	@Override
	public void exit(Activity activity) {
		// The activity is finished only when the SDK reports a confirmed exit; a cancelled exit
		// leaves it running.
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
		// The callback later sees the mapped index, so pay(1) reports onPayResult(0, 11) on
		// success.
		payReal(activity, getRealIndex(index), commonPayCallback);
	}

	private int getPayPopLayout(Context context, int index) {
		// The index is ignored here; every dialog uses the activity_billing_0 layout.
		return ResourceUtil.getLayoutResourceId(context, "activity_billing_" + 0);
	}

	/**
	 * Cancel reports result 2 without billing; OK calls payReal with the index as given, without
	 * going through getRealIndex.
	 */
	private void showPayDialog(final Activity activity, final int index,
			final CommonPayCallback commonPayCallback) {
		int style = ResourceUtil.getStyleResourceId(activity, "gift_dialog_style");
		final Dialog dialog = new Dialog(activity, style);
		dialog.setContentView(getPayPopLayout(activity, index));
		int buttonCancel = ResourceUtil.getIdResourceId(activity, "imageButton_cancle");
		View cancelView = dialog.findViewById(buttonCancel);
		final String uuidOrderId = UUID.randomUUID().toString();
		cancelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				commonPayCallback.onPayResult(2, index);
			}
		});
		int buttonOk = ResourceUtil.getIdResourceId(activity, "imageButton_ok");
		View okView = dialog.findViewById(buttonOk);
		okView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				payReal(activity, index, commonPayCallback);
			}
		});

		dialog.show();
		// Made non-cancelable so only the two buttons can close the dialog, and each of them
		// reports one outcome.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
	}

	private void uploadFeeLog(Activity activity, String code, String productName, String money, String desc) {
		try {
			// The upload runs on PayLog's worker thread; the catch keeps a failure to queue it
			// from escaping into the billing callback.
			PayLog.uploadLogAsync(activity.getApplicationContext(), 5, code, productName, money, desc);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void payReal(final Activity activity, final int index, final CommonPayCallback commonPayCallback) {
		try {
			// An index outside 1–17 throws while reading BillingIndexs, before the SDK is called;
			// the catch swallows it and the callback never fires.
			GameInterface.doBilling(activity, true, true, BillingIndexs[index - 1], null,
					new GameInterface.IPayCallback() {
				public void onResult(int resultCode, String billingIndex, Object arg2) {
					// The caller gets 0 only for resultCode 1 and 2 for everything else, while the
					// uploaded code tells failure "2" apart from any other result, logged as
					// cancel "1".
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

	public static Activity getActivity() {
		return activity;
	}

	public static void setActivity(Activity activity) {
		HeyouxiDirectPay.activity = activity;
	}

	public static CommonPayCallback getCommonPayCallback() {
		return commonPayCallback;
	}

	public static void setCommonPayCallback(CommonPayCallback commonPayCallback) {
		HeyouxiDirectPay.commonPayCallback = commonPayCallback;
	}
}
