package unnamed;

/**
 * Stand-in for the phone's billing service, through which the full version is bought; it can't be had
 * here and is not rebuilt. The bridge (InputState) hands it billing commands 7 (start), 9 (buy) and
 * 8 (confirm), and it answers each at once: unpaid (succeeded and confirmed false), unless a test has
 * called answerPaid(true).
 */
public final class BillingClient {
	private static volatile boolean paid;

	/** For tests only: the requests answered from now on are paid (true) or unpaid (false). */
	public static void answerPaid(boolean yes) {
		paid = yes;
	}

	/** Answers the billing command the bridge has just run. */
	static void answer(InputState bridge) {
		bridge.succeeded = paid;
		bridge.confirmed = paid;
	}
}
