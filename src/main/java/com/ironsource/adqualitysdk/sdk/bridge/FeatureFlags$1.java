/*
 * Saves an ISAdQualitySegment through the FeatureFlags segment builder once the SDK reports ready;
 * otherwise it logs one info line and drops the segment. The branch taken and the log text depend
 * on static counters that all instances share.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.view.ViewConfiguration;

import com.ironsource.adqualitysdk.sdk.ISAdQualitySegment;

final class FeatureFlags$1 extends BaseTask {

	// Key for the string decoder
	private static long decodeKey = 4401905582652762734L;
	// Control-flow counters
	private static int flowState;
	private static int flowStep = 1;

	/**
	 * Segment that needs to be saved
	 */
	private ISAdQualitySegment segment;
	private FeatureFlags featureFlags;

	FeatureFlags$1(FeatureFlags flags, ISAdQualitySegment segment) {

		this.featureFlags = flags;
		this.segment = segment;

	}

	@Override
	public final void execute() {

		// flowState and flowStep are static, so every instance advances them modulo 128. The
		// parity of step picks which readiness check runs: for example, flowState 0 gives step 47,
		// which is odd, so the else-if branch runs.
		int step = flowState + 47;
		flowStep = step % 128;
		// The segment is only saved once the SDK is ready; otherwise log and skip
		ready: {
			if (step % 2 == 0) {
				boolean isReady = FeatureFlags.isReady(this.featureFlags);
				int marker;
				try {
					((FeatureFlags$1) null).superHashCode();
					marker = !isReady ? 35 : 16;
				} catch (Throwable e) {
					throw e;
				}
				// marker is 16 when ready and 35 when not, so only the not-ready case falls
				// through to the log.
				if (marker != 35) {
					break ready;
				}
			} else if (FeatureFlags.isReady(this.featureFlags)) {
				break ready;
			}
			int next = flowStep + 75;
			flowState = next % 128;
			String tag;
			int messageKey;
			// Either parity logs one line and returns without saving; only the tag and message
			// keys differ.
			if (next % 2 != 0) {
				tag = decode("", 28860 >> ViewConfiguration.getMinimumFlingVelocity() - 11).intern();
				messageKey = (ViewConfiguration.getMinimumFlingVelocity() >> 95) + 12307;
			} else {
				tag = decode("", (ViewConfiguration.getMinimumFlingVelocity() >> 16) + 10799).intern();
				messageKey = 26561 - (ViewConfiguration.getMinimumFlingVelocity() >> 16);
			}
			Logger2.logInfo(tag, decode("", messageKey).intern());
			return;
		}
		// With no segment builder set, the segment is dropped without a log.
		if (FeatureFlags.getSegmentBuilder(this.featureFlags) != null) {
			FeatureFlags.getSegmentBuilder(this.featureFlags).saveSegment(this.segment);
		}

	}

	// Decodes an obfuscated string constant
	private static String decode(String s, int key) {
		char[] chars = (char[]) (s != null ? s.toCharArray() : s);
		String result;
		// key and index are static, so the lock keeps concurrent calls from overwriting each
		// other's loop position.
		synchronized (XorDecoderState.lock) {
			XorDecoderState.key = key;
			char[] decoded = new char[chars.length];
			XorDecoderState.index = 0;
			while (XorDecoderState.index < chars.length) {
				// At index 0 the product term is zero, so only decodeKey's low 16 bits change the
				// char.
				decoded[XorDecoderState.index] = (char) (int) (chars[XorDecoderState.index] ^ XorDecoderState.index * XorDecoderState.key ^ decodeKey);
				XorDecoderState.index++;
			}
			result = new String(decoded);
		}
		return result;
	}

	private int superHashCode() {
		return super.hashCode();
	}
}
