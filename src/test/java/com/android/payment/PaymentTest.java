package com.android.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import logserver.LogServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
	private final String downUrl = System.getProperty("paylog.url");
	private final PrintStream stdout = System.out;
	private final ByteArrayOutputStream serverOut = new ByteArrayOutputStream();
	private final List<String> results = new ArrayList<String>();
	private final CommonPayCallback callback = (resultCode, index) -> results.add(resultCode + "," + index);
	private HttpServer server;
	private Activity activity;
	private Context context;

	@Before
	public void setUp() throws Exception {
		System.setOut(new PrintStream(serverOut, true, "UTF-8"));
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		context = activity.getApplicationContext();
	}

	@After
	public void tearDown() {
		System.setOut(stdout);
		System.setProperty("paylog.url", downUrl);
		if (server != null) {
			server.stop(0);
		}
	}

	private void startServer(String payType) throws Exception {
		server = LogServer.start(0, payType);
		System.setProperty("paylog.url",
				"http://127.0.0.1:" + server.getAddress().getPort() + "/game-log/api.do?");
	}

	private String received() throws Exception {
		PayLog.threadPool.submit(() -> {
		}).get(30, TimeUnit.SECONDS);
		return serverOut.toString("UTF-8");
	}

	private Dialog payThroughDialog(int index) {
		CommonPay.init(activity);
		CommonPay.pay(activity, index, callback);
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	@Test
	public void cancelInDialogReportsFailureWithoutBilling() throws Exception {
		startServer("1");
		payThroughDialog(3).findViewById(R.id.imageButton_cancle).performClick();
		assertEquals("[2,3]", results.toString());
		assertEquals("", received());
	}

	@Test
	public void unpaidBillingReportsFailureAndLogsFee() throws Exception {
		startServer("1");
		Dialog dialog = payThroughDialog(3);
		dialog.findViewById(R.id.imageButton_ok).performClick();
		assertFalse(dialog.isShowing());
		assertEquals("[2,3]", results.toString());
		assertTrue(received().contains("fee 6,2,武器礼包-激活光之武士,1200,fail ei=000000000000000 chn=10000 pkn=com.android.payment"));
	}

	@Test
	@Config(shadows = ShadowGameInterface.class)
	public void paidAndCancelledBillingReachCallbackAndLog() throws Exception {
		startServer("1");
		ShadowGameInterface.resultCode = 1;
		payThroughDialog(3).findViewById(R.id.imageButton_ok).performClick();
		assertEquals("003", ShadowGameInterface.billed);
		ShadowGameInterface.resultCode = 3;
		payThroughDialog(16).findViewById(R.id.imageButton_ok).performClick();
		assertEquals("[0,3, 2,16]", results.toString());
		String log = received();
		assertTrue(log.contains("fee 6,0,武器礼包-激活光之武士,1200,success"));
		assertTrue(log.contains("fee 6,1,限时特惠大礼包,1200,cancel"));
	}

	@Test
	public void exitFinishesActivity() {
		CommonPay.init(activity);
		CommonPay.exit(activity);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void directPayMapsIndexAndLogsFee() throws Exception {
		startServer("1");
		HeyouxiDirectPay directPay = new HeyouxiDirectPay(activity);
		directPay.pay(activity, 1, callback);
		assertEquals("[2,11]", results.toString());
		assertTrue(received().contains("fee 5,2,送步数复活,800,fail"));
		directPay.exit(activity);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void uploadSendsFeeAndFollowsPayType() throws Exception {
		startServer("3");
		PayLog.uploadLogAsync(context, 6, "0", "金币大礼包", "1200", "success");
		assertTrue(received().contains("fee 6,0,金币大礼包,1200,success"));
		assertNull(PayLog.getFeeInfo(context));
		assertEquals(3, CommonPay.getPayType());
	}

	@Test
	public void failedUploadsKeepRecordsUntilResent() throws Exception {
		PayLog.uploadLog(context, 6, "0", "金币大礼包", "1200", "success");
		PayLog.uploadLog(context, 5, "2", "获取生命", "200", "fail");
		String saved = "6,0,金币大礼包,1200,success#5,2,获取生命,200,fail";
		assertEquals(saved, PayLog.getFeeInfo(context));
		PayLog.uploadLog(context);
		assertEquals(saved, PayLog.getFeeInfo(context));

		startServer("1");
		PayLog.uploadLog(context);
		String log = received();
		assertTrue(log.contains("fee 6,0,金币大礼包,1200,success"));
		assertTrue(log.contains("fee 5,2,获取生命,200,fail"));
		assertNull(PayLog.getFeeInfo(context));
	}

	@Test
	public void refusedUploadKeepsRecords() throws Exception {
		startServer("1");
		PayLog.uploadLog(context, 6, "0", "礼包,一", "1200", "success");
		assertEquals("6,0,礼包,一,1200,success", PayLog.getFeeInfo(context));
	}

	@Test
	public void payTypeKeptWithoutNumericReply() throws Exception {
		CommonPay.setPayType((byte) 2);
		PayStrategy.updatePayType(context);
		assertEquals(2, CommonPay.getPayType());
		startServer("none");
		PayStrategy.updatePayType(context);
		assertEquals(2, CommonPay.getPayType());
	}
}
