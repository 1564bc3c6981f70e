// Stand-in for the billing SDK's GameInterface, which no registry serves: only the members the library calls.
// It bills nothing and answers unpaid; the player always confirms the exit. A game ships the real SDK instead.
package cn.cmgame.billing.api;

import android.app.Activity;

public class GameInterface {

	public interface GameExitCallback {
		void onConfirmExit();

		void onCancelExit();
	}

	public interface IPayCallback {
		void onResult(int resultCode, String billingIndex, Object arg);
	}

	public static void initializeApp(Activity activity) {
	}

	public static void exit(Activity activity, GameExitCallback callback) {
		callback.onConfirmExit();
	}

	// resultCode 1 paid, 2 failed, else cancelled
	public static void doBilling(Activity activity, boolean useSms, boolean repeated, String billingIndex,
			String cpParam, IPayCallback callback) {
		callback.onResult(2, billingIndex, null);
	}
}
