/*
 * Times the stages of a repeated loop. startLap marks the start of a lap, and each split(i) stores
 * the milliseconds since the previous mark in checkpoint i and moves the mark forward. addLap then
 * adds one lap's checkpoint times into a running total kept by another keeper.
 */
package solvedex.tupiai.opencv;

public class ProcessFrameTimeKeeper {
	public static class ProcessFrameTimeKeeperCheckpoint{
		public long total;
		private final ProcessFrameTimeKeeper parent;
		public final String label;
		ProcessFrameTimeKeeperCheckpoint(String label,ProcessFrameTimeKeeper owner){
			this.parent=owner;
			this.label=label;
		}
		private void exec(){
			long now=System.currentTimeMillis();
			// Overwritten rather than summed, so it holds only the latest interval; adding up
			// intervals happens in addLap.
			total=now-parent.lastPoint;
			parent.lastPoint=now;
		}
	}
	private int laps=0;
	private long lastPoint;
	public final ProcessFrameTimeKeeperCheckpoint[]cp;
	public ProcessFrameTimeKeeper(String...checkpointLabels){
		this.cp=new ProcessFrameTimeKeeperCheckpoint[checkpointLabels.length];
		for(int i=0;i<checkpointLabels.length;i++){
			this.cp[i]=new ProcessFrameTimeKeeperCheckpoint(checkpointLabels[i],this);
		}
	}
	public void startLap(){
		this.laps++;
		this.lastPoint=System.currentTimeMillis();
	}
	public void addLap(ProcessFrameTimeKeeper value){
		// Takes the other keeper's lap count instead of adding one, because that keeper counts its
		// own laps through startLap; checkpoints are matched by position over this keeper's array.
		this.laps=value.laps;
		for(int i=0;i<cp.length;i++){
			this.cp[i].total+=value.cp[i].total;
		}
	}
	public void reset(){
		this.laps=0;
		for(int i=0;i<this.cp.length;i++)
			this.cp[i].total=0;
	}
	public void split(int index){
		cp[index].exec();
	}

	@Override
	public String toString() {
		StringBuilder result=new StringBuilder();
		result.append("laps="+laps);
		for(int i=0;i<this.cp.length;i++){
			result.append(' ');
			result.append(cp[i].label+"="+cp[i].total);
		}
		return result.toString();
	}
}
