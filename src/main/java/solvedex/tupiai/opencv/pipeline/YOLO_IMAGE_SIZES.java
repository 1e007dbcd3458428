/*
 * Gives the square network input size for each YOLO generation: 416 pixels for V3 and 640 for V5,
 * while V8, V10 and V11 reuse V5's value.
 */
package solvedex.tupiai.opencv.pipeline;

import solvedex.traffic.formats.XYPoint;

import org.opencv.core.Size;

public enum YOLO_IMAGE_SIZES {
	V3() {
		@Override
		public XYPoint get() {
			return new XYPoint(416, 416);
		}
	},
	V5() {
		@Override
		public XYPoint get() {
			return new XYPoint(640, 640);
		}
	},
	V8() {
		@Override
		public XYPoint get() {
			return V5.get();
		}
	},
	V10() {
		@Override
		public XYPoint get() {
			return V5.get();
		}
	},
	V11() {
		@Override
		public XYPoint get() {
			return V5.get();
		}
	},
	;
	

	public abstract XYPoint get();

	public Size getSize() {
		final XYPoint p=get();
		// x becomes the width and y the height.
		return new Size(p.x,p.y);
	}

}
