/*
 * Binds JavaFX sliders and a combo box to the camera and projection of a VR scene, in both
 * directions. init registers one shared invalidation listener on every slider and on the combo's
 * selection-model property. applyUIToVRGeometry copies slider values into the model and marks it
 * dirty. applyVRGeometryToUI pushes camera values back into the sliders with that listener
 * detached, then fires it once by hand. Two nested enums map each slider to its camera field or
 * default value and handle listener wiring in bulk; keys move the camera or reset the object
 * sliders.
 */
package solvedex.filemanager;

import solvedex.traffic.formats.CoordinateAngle;
import solvedex.traffic.formats.CoordinateObjectComputation;
import solvedex.tupiai.vrmodel.CameraConfiguration;
import solvedex.tupiai.vrmodel.SceneGeometry;
import solvedex.tupiai.vrmodel.VRModel;

import javafx.beans.InvalidationListener;
import javafx.fxml.FXML;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Slider;
import javafx.scene.input.KeyCode;

public class AIVehicleDetectionVRSetupController extends GCFileManagerAbstractController {

	@FXML  Slider angleOfView;
	@FXML  Slider barrelDistortion;

	@FXML  Slider nearSlider;
	@FXML  Slider farSlider;

	@FXML Slider zAltitude;
	@FXML Slider hAngle;
	@FXML Slider vAngle;
	@FXML Slider rAngle;
	@FXML Slider xAdjust;
	@FXML Slider yAdjust;

	@FXML ComboBox<AIVehicleDetectionModel.MysteryObjectEnum> teapotObject;
	@FXML Slider teapotX;
	@FXML Slider teapotY;
	@FXML Slider teapotZ;
	@FXML Slider teapotScale;

	/**
	 * Kept so applyVRGeometryToUI can detach and reattach the same listener around its
	 * programmatic slider updates.
	 */
	private InvalidationListener invalidationListener;
	/**
	 * Supplies the VR model and the redraw used when the camera is moved directly by keys.
	 */
	private AIVehicleDetectionController owner;

	/**
	 * Must run after FXML injection, since it dereferences the injected controls. Near and far are
	 * wired here directly because neither enum lists them; the enums wire the remaining sliders.
	 */
	protected void init(AIVehicleDetectionController owner, InvalidationListener listener) {
		this.invalidationListener = listener;
		this.owner = owner;

		this.nearSlider.valueProperty().addListener(listener);
		this.farSlider.valueProperty().addListener(listener);

		OtherSliderEnum.addListener(this, invalidationListener);
		CameraSliderEnum.addListener(this, invalidationListener);
		this.teapotObject.selectionModelProperty().addListener(listener);
	}

	@FXML
	public void initialize() {
		// A leading null entry lets the combo show "no object"; the enum constants follow in
		// declaration order.
		this.teapotObject.getItems().add(null);
		for (AIVehicleDetectionModel.MysteryObjectEnum e : AIVehicleDetectionModel.MysteryObjectEnum.values()) {
			this.teapotObject.getItems().add(e);
		}
	}

	/**
	 * UP and DOWN move the camera one step along its heading; LEFT and RIGHT change the heading
	 * slider by one degree, which reaches the model through the slider listener; PAGE_UP and
	 * PAGE_DOWN change altitude by 0.1; HOME resets only the object sliders. Any other key is
	 * ignored.
	 */
	protected void moveJoystick(KeyCode code) {
		if (code == KeyCode.UP) {
			moveForwardOrBack(1);
		} else if (code == KeyCode.RIGHT) {
			hAngle.setValue(hAngle.getValue() + 1);
		} else if (code == KeyCode.LEFT) {
			hAngle.setValue(hAngle.getValue() - 1);
		} else if (code == KeyCode.DOWN) {
			moveForwardOrBack(-1);
		} else if (code == KeyCode.PAGE_UP) {
			zAltitude.setValue(zAltitude.getValue() + 0.1);
		} else if (code == KeyCode.PAGE_DOWN) {
			zAltitude.setValue(zAltitude.getValue() - 0.1);
		} else if (code == KeyCode.HOME) {
			reset();
		}
	}

	/**
	 * Splits the step into x and y from the heading in engineering-coordinate radians; for
	 * example, an engineering angle of 90° and a step of -1 gives x ≈ 0 and y = -1. The camera is
	 * moved in the model, not through a slider, so the redraw has to be requested here.
	 */
	private void moveForwardOrBack(double stepM) {
		CoordinateAngle angle = CoordinateAngle.createFromDegrees(hAngle.getValue());
		double x = stepM * Math.cos(angle.getRadiansUsingEngineeringCoordinates());
		double y = stepM * Math.sin(angle.getRadiansUsingEngineeringCoordinates());
		CoordinateObjectComputation.moveCoordinate(this.owner.getVRModel().getCamera(), x, y);
		this.owner.redrawScene();
	}


	/**
	 * Each constant pairs a slider with the camera value it shows. Near and far are absent, so
	 * setAll, addListener and removeListener leave them alone.
	 */
	enum CameraSliderEnum {
		hAngle { public Slider getSlider(AIVehicleDetectionVRSetupController controller) { return controller.hAngle;  }
				 public double getValue(CameraConfiguration camera) { return camera.getHorizontalDirDegrees(); }},
		vAngle { public Slider getSlider(AIVehicleDetectionVRSetupController controller) { return controller.vAngle;  }
				 public double getValue(CameraConfiguration camera) { return camera.getVerticalDirDegrees(); }},
		rAngle { public Slider getSlider(AIVehicleDetectionVRSetupController controller) { return controller.rAngle;  }
				 public double getValue(CameraConfiguration camera) { return camera.getRollDirDegrees(); }},
		angleOfView { public Slider getSlider(AIVehicleDetectionVRSetupController controller) { return controller.angleOfView;  }
				public double getValue(CameraConfiguration camera) { return camera.FOV; }},
		barrelDistortion { public Slider getSlider(AIVehicleDetectionVRSetupController controller) { return controller.barrelDistortion;  }
				public double getValue(CameraConfiguration camera) { return camera.barrelDistortion; }},
		zAltitude { public Slider getSlider(AIVehicleDetectionVRSetupController controller) { return controller.zAltitude;  }
				 public double getValue(CameraConfiguration camera) { return camera.altitude; }},
		xAdjust { public Slider getSlider(AIVehicleDetectionVRSetupController controller) { return controller.xAdjust;  }
				 public double getValue(CameraConfiguration camera) { return camera.xyAdjust.x; }},
		yAdjust { public Slider getSlider(AIVehicleDetectionVRSetupController controller) { return controller.yAdjust;  }
				 public double getValue(CameraConfiguration camera) { return camera.xyAdjust.y; }};

		public abstract double getValue(CameraConfiguration camera);

		public abstract Slider getSlider(AIVehicleDetectionVRSetupController controller);

		/**
		 * Exact != comparison, so any difference in the doubles, however small, counts as a
		 * change.
		 */
		public final boolean changed(CameraConfiguration camera, AIVehicleDetectionVRSetupController controller) {
			return this.getSlider(controller).getValue() != this.getValue(camera);
		}

		public final void set(CameraConfiguration camera, AIVehicleDetectionVRSetupController target) {
			double newValue = this.getValue(camera);
			Slider slider = this.getSlider(target);
			slider.setValue(newValue);
		}

		protected static void addListener(AIVehicleDetectionVRSetupController controller, InvalidationListener listener) {
			for (CameraSliderEnum e : CameraSliderEnum.values()) {
				e.getSlider(controller).valueProperty().addListener(listener);
			}
		}

		protected static void removeListener(AIVehicleDetectionVRSetupController controller, InvalidationListener listener) {
			for (CameraSliderEnum e : CameraSliderEnum.values()) {
				e.getSlider(controller).valueProperty().removeListener(listener);
			}
		}

		/**
		 * Writes every camera slider; applyVRGeometryToUI detaches the listener first so this does
		 * not fire it once per slider.
		 */
		protected static void setAll(CameraConfiguration camera, AIVehicleDetectionVRSetupController target) {
			for (CameraSliderEnum e : CameraSliderEnum.values()) {
				e.set(camera, target);
			}
		}
	};

	/**
	 * Object placement sliders with fixed defaults: x -6, y 10, z 0, scale 0.1. Camera
	 * synchronisation never touches them.
	 */
	enum OtherSliderEnum {
		 teapotX { public Slider getSlider(AIVehicleDetectionVRSetupController controller) { return controller.teapotX; }
			       public double getDefault() { return -6.0; } },
		 teapotY { public Slider getSlider(AIVehicleDetectionVRSetupController controller) { return controller.teapotY; }
			       public double getDefault() { return 10.0; } },
		 teapotZ { public Slider getSlider(AIVehicleDetectionVRSetupController controller) { return controller.teapotZ; }
			       public double getDefault() { return 0.0; } },
		 teapotScale { public Slider getSlider(AIVehicleDetectionVRSetupController controller) { return controller.teapotScale; }
			       public double getDefault() { return 0.1; } };

		 public abstract Slider getSlider(AIVehicleDetectionVRSetupController controller);
		 public abstract double getDefault();

		 static void addListener(AIVehicleDetectionVRSetupController controller, InvalidationListener listener) {
			 for (OtherSliderEnum e : OtherSliderEnum.values()) {
				 e.getSlider(controller).valueProperty().addListener(listener);
			 }
		 }

		 /**
		  * Only writes a slider whose value differs from its default, so sliders already at
		  * default fire no invalidation.
		  */
		 public static void resetDefaults(AIVehicleDetectionVRSetupController controller) {
			 for (OtherSliderEnum e : OtherSliderEnum.values()) {
				 final double defaultValue = e.getDefault();
				 final Slider slider = e.getSlider(controller);
				 if (slider.getValue() != defaultValue) {
					 slider.setValue(defaultValue);
				 }
			 }
		 }
	}

	/**
	 * Scans in enum order and stops at the first slider that differs from the camera. If none
	 * differ it returns without touching the sliders or firing anything. The finally block
	 * reattaches the listener even if setAll throws. For example, if only altitude differs,
	 * didChange is zAltitude and the listener fires once with that slider's value property.
	 */
	protected void applyVRGeometryToUI(SceneGeometry geometry) {
		CameraConfiguration camera = geometry.getCamera();
		CameraSliderEnum didChange = null;
		for (CameraSliderEnum e : CameraSliderEnum.values()) {
			if (e.changed(camera, this)) {
				didChange = e;
				break;
			}
		}
		if (didChange == null) {
			return;
		}

		CameraSliderEnum.removeListener(this, invalidationListener);
		try {
			CameraSliderEnum.setAll(camera, this);
		} finally {
			CameraSliderEnum.addListener(this, invalidationListener);
		}

		// sliders were updated silently; fire a single event for the first slider found to differ
		invalidationListener.invalidated(didChange.getSlider(this).valueProperty());
	}



	/**
	 * Reads only camera, projection and adjust sliders; the object sliders and combo are not read.
	 * The x/y adjust goes through vrModel.setAdjust rather than straight onto the camera. setDirty
	 * runs last, after every value is written.
	 */
	protected void applyUIToVRGeometry(VRModel vrModel) {
		vrModel.getCamera().setFacingDir(hAngle.getValue(), vAngle.getValue(), rAngle.getValue());
		vrModel.getCamera().altitude= this.zAltitude.getValue();
		vrModel.projection.setFieldOfView(angleOfView.getValue(), nearSlider.getValue(), farSlider.getValue());
		vrModel.projection.setBarrelDistortion(this.barrelDistortion.getValue());
		vrModel.setAdjust(this.xAdjust.getValue(), this.yAdjust.getValue());
		vrModel.setDirty();
	}

	/**
	 * Resets only the object sliders; the camera sliders keep their values.
	 */
	public void reset() {
		OtherSliderEnum.resetDefaults(this);
	}


}
