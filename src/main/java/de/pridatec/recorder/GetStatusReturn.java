/*
 * Recorder status with counts widened unsigned; Camera.record polls isRunning and Camera.getImages
 * copies the smaller of the two counts.
 */
package de.pridatec.recorder;

public class GetStatusReturn {
	private final boolean running;
	private final long procImgCount;
	private final long reqImgCount;

	public GetStatusReturn(boolean running, long procImgCount, long reqImgCount) {
		this.running = running;
		this.procImgCount = procImgCount;
		this.reqImgCount = reqImgCount;
	}

	public boolean isRunning() {
		return running;
	}

	public long getProcImgCount() {
		return procImgCount;
	}

	public long getReqImgCount() {
		return reqImgCount;
	}
}
