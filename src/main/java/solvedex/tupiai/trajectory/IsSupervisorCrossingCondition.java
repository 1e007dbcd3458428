/*
 * Accepts a detection only when it was mapped to a model anchor point whose surface type is
 * CROSSING. Detections without an anchor point fail.
 */
package solvedex.tupiai.trajectory;

import solvedex.tupiai.vrmodel.SurfaceTypeEnum;

import java.util.function.Predicate;

public class IsSupervisorCrossingCondition implements Predicate<DetectedObjectPlusAnalysis>{

		public IsSupervisorCrossingCondition() {
			
		}

		@Override
		public boolean test(DetectedObjectPlusAnalysis trajectory) {
		
			if(trajectory.anchorPoint!=null) {
				
				if(trajectory.anchorPoint.getSurfaceType() == SurfaceTypeEnum.CROSSING) {
					
					return true; 
					
				}
				
			}
			
			return false;
			
		}
		
		

	}
