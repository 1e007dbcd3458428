package solvedex.tupiai.trajectory;

public class ObjectTrajectory extends DetectedObjectPlusAnalysisList implements Comparable<ObjectTrajectory>{

	private static final long serialVersionUID = 1L;
	
	public long ID; 
	
	/**
	 * Links every element back to this trajectory and to its predecessor in the list.
	 */
	public void reconnect() {
		
		for(int i=0;i<this.size();i++) {
			
			this.get(i).trajectory=this;
			
			// Every link gets score 1.0, replacing any earlier scores.
			if(i>0)
				this.get(i).connect(this.get(i-1),1.0);
			
		}
	}

	@Override
	public int compareTo(ObjectTrajectory o) {

		return Long.compare(this.ID, o.ID);
		
	}

}
