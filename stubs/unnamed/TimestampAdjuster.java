// Small stand-in for the bundled media library's timestamp adjuster: holds the first-sample offset.
package unnamed;

public final class TimestampAdjuster {
	public final long firstSampleTimestampUs;

	public TimestampAdjuster(long firstSampleTimestampUs) {
		this.firstSampleTimestampUs = firstSampleTimestampUs;
	}
}
