// Small stand-in for the bundled media library's timestamp adjuster, made with the first-sample offset.
package unnamed;

public final class TimestampAdjuster {
	/**
	 * Drops the offset, which the media library's adjuster keeps.
	 */
	public TimestampAdjuster(long firstSampleTimestampUs) {
	}
}
