/*
 * JavaFX screen that plays a traffic video next to a table of vehicle records and lets the user
 * count vehicles by clicking coloured polygons drawn over the video, then save them into a count
 * file. After FXML injection runs initialize, the caller must call setMP4 (counting) or
 * setMP4ReadOnly (viewing) to load a video, station data from an existing count file and, when
 * counting, the touch buttons. A click goes from a polygon or the video through ClickedVideoViewer
 * to the active counting mode, and handleInputResponse shows the mode's answer. Vehicles reach the
 * table through ReceiveVehicleImpl, which is handed to the engine in initialize and recomputes the
 * totals each time. The many small nested classes share the controller's fields through the
 * back-reference kept by ParentedByTouchCounterLiteController.
 */
package solvedex.filemanager.videoplayer;

import com.vaultagemedia.apputils.PointXY;

import solvedex.domod.DecimalFormatEnum;
import solvedex.filemanager.GCFileManager;
import solvedex.filemanager.GCFileManagerAbstractController;
import solvedex.filemanager.GCFileManagerAnnotateFileController;
import solvedex.filemanager.GCFileManagerCurrentProject;
import solvedex.filemanager.MediaExceptionConsumer;
import solvedex.filemanager.MediaPlayerViewer;
import solvedex.filemanager.MouseDoubleClickHandler;
import solvedex.gcfreader.CameraFacingDirections;
import solvedex.gcfreader.Nullifier;
import solvedex.project.PsProjectCountData;
import solvedex.traffic.formats.ChannelData;
import solvedex.traffic.formats.ChannelDirEnum;
import solvedex.traffic.formats.ChannelLaneUsageType;
import solvedex.traffic.formats.RawFmtUtils;
import solvedex.traffic.formats.RawTrafficDataFilename;
import solvedex.traffic.formats.RawTrafficDataPlusFilename;
import solvedex.traffic.formats.RawTrafficDataStation;
import solvedex.traffic.formats.SpecialClassificationCounter;
import solvedex.traffic.formats.StationLabelElementField;
import solvedex.traffic.formats.VehicleRec;
import solvedex.traffic.formats.WKTypeClass;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TimerTask;
import java.util.function.Consumer;
import java.util.function.IntFunction;
import java.util.function.LongConsumer;
import java.util.function.Supplier;

import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Slider;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.ToolBar;
import javafx.scene.control.Tooltip;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.StackPane;
import javafx.scene.media.MediaException;
import javafx.scene.media.MediaView;
import javafx.scene.shape.Polygon;
import javafx.stage.WindowEvent;

public class TouchCounterLiteController extends GCFileManagerAbstractController {
	/**
	 * Created in initialize; almost every playback method dereferences it, so none of them may run
	 * before FXML initialization has finished.
	 */
	private MediaPlayerViewer player;

	@FXML
	private MediaView view;
	@FXML
	private Label lblFilename;
	@FXML
	private Label lblStationID;
	@FXML
	private Label lblCameraID;
	@FXML
	private Label lblClassSystemID;
	@FXML
	private Slider sliderTime;
	@FXML
	private Button btnChangeStarting;
	@FXML
	private Button btnShowTouchButtons;
	@FXML
	private Button btnSaveFile;
	@FXML
	private Button btnPlayPause;
	@FXML
	private Button btnGoForward;
	@FXML
	private Button btnGoBack;
	@FXML
	private Button btnGoBack2Seconds;

	@FXML
	private ToolBar tbSpeedButtons;
	@FXML
	private Button btnSlowDown2;
	@FXML
	private Button btnSlowDown1;
	@FXML
	private Button btnSpeedUp1;
	@FXML
	private Button btnSpeedUp2;
	@FXML
	private Button btnSpeedUp3;
	@FXML
	private Button btnSpeedUp4;
	@FXML
	private Button btnSpeedUp6;
	@FXML
	private Button btnNormalSpeed;
	
	@FXML
	private Label classInput;
	@FXML
	private Label lblError;
	@FXML
	private Label lblTotal;
	@FXML
	private Label lblLastEvent;
	@FXML
	private Label lblPctTrucks;
	@FXML
	private Label lblPerHour;
	@FXML
	private TextField txtDate;
	@FXML
	private Group group;
	protected @FXML TableView<VehicleRecWrapper> tbVehicles;
	private @FXML TableColumn<VehicleRecWrapper, String> colTime;
	private @FXML TableColumn<VehicleRecWrapper, Integer> colChannel;
	private @FXML TableColumn<VehicleRecWrapper, String> colVehclass;
	private @FXML TableColumn<VehicleRecWrapper, String> colPicture;
	private @FXML TableColumn<VehicleRecWrapper, String> colComment;

	@FXML
	private StackPane stackPane;

	/**
	 * Public so the hosting window can attach it; closing stops the autosave runnable and then
	 * tears down the player and the vehicle table.
	 */
	public EventHandler<WindowEvent> closeListener = new DoCloseListener(this);
	

	/**
	 * Shared counting engine; it is wired to vi (video access) and vehCon (vehicle sink) in
	 * initialize, before any click can reach it.
	 */
	final protected TouchCounterLiteEngine touchCounterLiteEngine = new TouchCounterLiteEngine();

	/**
	 * Runnable that moves the time slider; it is registered as a player time listener, wrapped by
	 * runLater, whenever a video is loaded.
	 */
	private final SetSliderTime2 setSliderTime = new SetSliderTime2(this);
	/**
	 * One polygon per TouchButtonDef; the definition is kept as the node's userData, and every
	 * getter below casts userData back to it, so userData must never be replaced with anything
	 * else.
	 */
	@SuppressWarnings("serial")
	static class VideoButtonPolygon extends Polygon {
		public VideoButtonPolygon(double[] xy) {
			super(xy);
		}

		static public VideoButtonPolygon create(TouchButtonDef p) {
			// Points are flattened pairwise into x0,y0,x1,y1,...; a triangle of 3 points gives an
			// array of 6 doubles.
			double[] xy = new double[p.poly.n() * 2];
			int i = 0;
			for (PointXY point : p.poly) {
				xy[i] = point.getX();
				xy[i + 1] = point.getY();
				i += 2;
			}
			VideoButtonPolygon result = new VideoButtonPolygon(xy);
			// Must precede setNormalStyle, because the normal style reads the fill colour from the
			// definition stored here.
			result.setUserData(p);
			result.setOpacity(0.4);
			result.setNormalStyle();
			return result;
		}

		public void setNormalStyle() {
			setStyle(getNormalStyle());
			setOpacity(0.4);
		}

		public void setHighlightStyle() {
			setStyle(getHighlightStyle());
			setOpacity(0.8);
		}

		private String getNormalStyle() {
			// The definition's colour string is inserted as the CSS fill value; the yellow 2px
			// outline marks every unclicked button.
			return "-fx-fill: " + this.getTouchButtonDef().color + "; -fx-stroke: yellow; -fx-stroke-width: 2;";
		}

		private String getHighlightStyle() {
			return "-fx-fill: white; -fx-stroke: red; -fx-stroke-width: 4;";
		}

		public long getButtonID() {
			return this.getTouchButtonDef().getButtonID();
		}

		public TouchButtonDef getTouchButtonDef() {
			return (TouchButtonDef) this.getUserData();
		}

		public String getLabel() {
			return this.getTouchButtonDef().getLabel();

		}

		/**
		 * Number of click animations still pending on this polygon; each SwitchColorBack adds one
		 * when built and removes one when it runs. Example: two clicks 200 ms apart with 500 ms
		 * timers give 1, then 2; the first timer at 500 ms leaves 1, so the highlight stays until
		 * the second timer at 700 ms drops it to 0.
		 */
		private int clickStack = 0;

		public void startClickAnimation() {
			startClickAnimation(500);
		}

		public void startClickAnimation(long msecs) {
			// Building SwitchColorBack highlights the polygon at once; the timer restores the
			// normal look after msecs (500 by default).
			GCFileManager.runLater.scheduleTimer(new SwitchColorBack(this), msecs);
		}
	}

	static class SwitchColorBack extends TimerTask {
		private final VideoButtonPolygon polygon;

		public SwitchColorBack(VideoButtonPolygon p) {
			this.polygon = p;
			polygon.clickStack++;
			polygon.setHighlightStyle();
		}

		@Override
		public void run() {
			// The clamp at zero keeps the count from going negative; the normal style only comes
			// back once no other animation is still waiting.
			polygon.clickStack--;
			if (polygon.clickStack <= 0) {
				polygon.clickStack = 0;
				polygon.setNormalStyle();
			}
		}
	}

	/**
	 * Builds the polygons and their tooltips, then replaces all children of target with them. The
	 * tooltip holds the channel ID, then the hotkey in single quotes when it is non-zero, then the
	 * label when it is not null, each separated by a space.
	 */
	static public List<VideoButtonPolygon> buildPolygons(List<TouchButtonDef> buttons,
			ObservableList<Node> target) {
		ArrayList<VideoButtonPolygon> result = new ArrayList<>();
		for (TouchButtonDef p2d : buttons) {
			VideoButtonPolygon poly = VideoButtonPolygon.create(p2d);
			StringBuilder tooltip = new StringBuilder();
			tooltip.append(p2d.channelID);
			if (p2d.click_hotkey != 0) {
				tooltip.append('\u0020');
				tooltip.append('\'');
				tooltip.append(p2d.click_hotkey);
				tooltip.append('\'');
			}
			if (p2d.getLabel() != null) {
				tooltip.append('\u0020');
				tooltip.append(p2d.getLabel());
			}
			Tooltip t = new Tooltip(tooltip.toString());
			Tooltip.install(poly, t);
			result.add(poly);
		}

		// setAll drops any earlier polygons, so the group only ever holds the current button set;
		// getVideoButtonPolygon relies on that when it casts each child.
		target.setAll(result);
		return result;
	}

	/**
	 * Linear search of the group's children by button ID; returns null when no polygon has that
	 * ID.
	 */
	public VideoButtonPolygon getVideoButtonPolygon(long buttonID) {
		for (Node node : group.getChildren()) {
			VideoButtonPolygon p = (VideoButtonPolygon) node;
			if (p.getButtonID() == buttonID)
				return p;
		}
		return null;
	}

	/**
	 * Single click handler used both for the video player and for every polygon; it works out
	 * which button, if any, was hit and which mouse button was used, and passes that to the
	 * counting mode.
	 */
	static class ClickedVideoViewer extends ParentedByTouchCounterLiteController implements EventHandler<MouseEvent> {
		private ClickedVideoViewer(TouchCounterLiteController p) {
			super(p);
		}

		@Override
		public void handle(MouseEvent evt) {
			evt.consume();
			// Stays null when the click came from the video rather than a polygon, so the counting
			// mode receives a click with no button definition.
			TouchButtonDef cm = null;
			Object src = evt.getSource();
			if (src instanceof VideoButtonPolygon) {
				VideoButtonPolygon cp = (VideoButtonPolygon) src;
				cm = cp.getTouchButtonDef();
				cp.startClickAnimation();
			}
			InputCausedEvent k = InputCausedEvent.nothing;
			// Returns keyboard focus to the media view after each click.
			parent.view.requestFocus();
			MouseButton btn = evt.getButton();
			Long videoStartTime = parent.touchCounterLiteEngine.getCurrentVideoStartTime();
			// Without a parseable start time the click is dropped, although a clicked polygon has
			// already begun its highlight.
			if (videoStartTime == null)
				return;
			long time = parent.touchCounterLiteEngine.video.getCurrentTime();
			if (parent.countingMode != null) {
				if (btn == MouseButton.PRIMARY) {
					// Primary click passes true and secondary passes false; any other mouse
					// button, or a null counting mode, leaves k as nothing. Coordinates are
					// truncated to int.
					k = parent.countingMode.clickedVideo(videoStartTime, time, true, cm, (int) evt.getX(), (int) evt.getY());
				} else if (btn == MouseButton.SECONDARY) {
					k = parent.countingMode.clickedVideo(videoStartTime, time, false, cm, (int) evt.getX(), (int) evt.getY());
				}
			}
			parent.handleInputResponse(k);
		}
	}

	private final ClickedVideoViewer clickedVideoViewer = new ClickedVideoViewer(this);
	private final TCLiteSelectEventPopup popup = new TCLiteSelectEventPopup(this);

	/**
	 * Playback speeds in ascending order; inc and dec step through ordinals, so declaration order
	 * is what defines "faster" and "slower". Constants given only a rate take their label from
	 * Double.toString, so 0.2 shows as "0.2X".
	 */
	static enum SpeedLevelEnum {
		onefifth(0.2) {
			@Override
			public Button getButton(TouchCounterLiteController parent) {
				return parent.btnSlowDown1;
			}

		},
		onehalf(0.5) {
			@Override
			public Button getButton(TouchCounterLiteController parent) {
				return parent.btnSlowDown2;
			}

		},

		one("1.0", 1.0) {
			@Override
			public Button getButton(TouchCounterLiteController parent) {
				return parent.btnNormalSpeed;
			}

		},
		onepointfive(1.5) {
			@Override
			public Button getButton(TouchCounterLiteController parent) {
				return parent.btnSpeedUp1;
			}

		},

		two("2.0", 2.0) {
			@Override
			public Button getButton(TouchCounterLiteController parent) {
				return parent.btnSpeedUp2;
			}

		},

		three("3.0", 3.0) {
			@Override
			public Button getButton(TouchCounterLiteController parent) {
				return parent.btnSpeedUp3;
			}

		},

		four("4.0", 4.0) {
			@Override
			public Button getButton(TouchCounterLiteController parent) {
				return parent.btnSpeedUp4;
			}

		},

		six("6.0", 6.0) {
			@Override
			public Button getButton(TouchCounterLiteController parent) {
				return parent.btnSpeedUp6;
			}

		};

		private final String times;
		private final double rate;

		private SpeedLevelEnum(double r) {
			this(Double.toString(r), r);
		}

		private SpeedLevelEnum(String text, double r) {
			this.times = text;
			this.rate = r;
		}

		public double getRate() {
			return rate;
		}

		public String getLabel() {
			return this.times + "X";
		}

		abstract public Button getButton(TouchCounterLiteController parent);
	}

	static class VideoPlaybackSpeedControl extends ParentedByTouchCounterLiteController {
		public VideoPlaybackSpeedControl(TouchCounterLiteController p) {
			super(p);
		}

		/**
		 * Labels each speed button and stores its enum constant as userData, which
		 * btnClickedSpeedButton reads back; initialize calls this once.
		 */
		private void init() {
			for (SpeedLevelEnum s : SpeedLevelEnum.values()) {
				Button btn = s.getButton(parent);
				btn.setText(s.getLabel());
				btn.setUserData(s);
			}
		}

		/**
		 * Level last applied, used by inc and dec as the starting point.
		 */
		private SpeedLevelEnum currentLevel = SpeedLevelEnum.one;
		public double currentRate;

		/**
		 * Clears the style of every speed button and then tints only the selected one, so exactly
		 * one button looks active.
		 */
		private void setButtonStyleOn(Button btn) {
			for (SpeedLevelEnum e : SpeedLevelEnum.values()) {
				e.getButton(parent).setStyle(null);
			}
			btn.setStyle("-fx-base: #b6e7c9;");
		}

		public void setLevel(SpeedLevelEnum level, boolean requestFocus) {
			if (level == null)
				return;
			Button btn = level.getButton(parent);
			_setRate(level.getRate(), requestFocus);
			if (btn != null)
				setButtonStyleOn(btn);
			currentLevel = level;
		}

		/**
		 * An index outside the enum (for example -1 from dec at onefifth, or 8 from inc at six)
		 * throws and is caught, leaving level null, so inc and dec simply stop at the ends.
		 */
		public void setLevel(int value) {
			SpeedLevelEnum level = null;
			try {
				level = SpeedLevelEnum.values()[value];
			} catch (Exception e) {
				// out of range: keep the current level
			}
			if (level == null)
				return;
			setLevel(level, true);
		}

		public void inc() {
			setLevel(currentLevel.ordinal() + 1);
		}

		public void dec() {
			setLevel(currentLevel.ordinal() - 1);
		}

		/**
		 * Records the rate and applies it to the player; requestFocus returns keyboard focus to
		 * the video.
		 */
		private void _setRate(double r, boolean requestFocus) {
			currentRate = r;
			parent.player.setRate(r);
			if (requestFocus)
				parent.view.requestFocus();
		}

	}

	public VideoPlaybackSpeedControl playSpeed = new VideoPlaybackSpeedControl(this);

	/**
	 * Writes every message to lblError; off the JavaFX application thread the label and text are
	 * handed to GCFileManager.runLater instead of being set directly.
	 */
	static class SimpleUserFeedback extends ParentedByTouchCounterLiteController {
		private SimpleUserFeedback(TouchCounterLiteController p) {
			super(p);
		}

		private void setText(boolean ok_or_error, final String value) {
			if (parent.getGCFileManager().isOnJavaFxAppThread.getAsBoolean()) {
				parent.lblError.setText(value);
			} else {
				GCFileManager.runLater.execute(parent.lblError, value);
			}
		}

		public void clear() {
			setText(true, null);
		}

		/**
		 * A Throwable shows its own message, any other non-null object is prefixed with "ERROR! ",
		 * and null shows just "ERROR!".
		 */
		public void showError(Object x) {
			if (x != null) {
				if (x instanceof Throwable) {
					Throwable t = (Throwable) x;
					setText(false, t.getMessage());
				} else {
					setText(false, "ERROR! " + Nullifier.notNull(x));
				}
			} else {
				setText(false, "ERROR!");
			}
		}

		public void showWarning(String text) {
			// A null reason is replaced by "Unspecified reason" before the "Warning! " prefix is
			// added.
			setText(false, "Warning! " + Nullifier.nullify(text, "Unspecified reason"));
		}

		public void showAction(String text) {
			setText(true, "OK " + Nullifier.nullify(text, ""));
		}

		protected void showDebug(String text) {
			this.parent.debug(text);
		}

	}

	protected final SimpleUserFeedback userFeedback = new SimpleUserFeedback(this);

	/**
	 * Seeking also discards any vehicle the engine was assembling and clears the feedback and
	 * class labels, so a half-entered event cannot be attached to the new position.
	 */
	public void setVideoToTime(long msecs) {
		player.seek(msecs);
		touchCounterLiteEngine.clearCurrentVehicle();
		userFeedback.clear();
		classInput.setText(null);
	}

	/**
	 * Wall-clock time at which setMP4 last succeeded.
	 */
	protected long timeAnalysisStarted = 0;

	/**
	 * Chosen by setMP4; while it is null ClickedVideoViewer forwards no clicks to any mode.
	 */
	protected ScreenCountingMode countingMode = null;

	private final TCAutoSaveRunnable save = new TCAutoSaveRunnable(this);

	/**
	 * Background thread running the autosave runnable; a new one is started at the end of each
	 * successful setMP4.
	 */
	private Thread autoSave;

	protected final IntFunction<String> getChannelname = new GetChannelName(this);

	/**
	 * Resolves a channel number to a display name with fallbacks: no station gives the bare
	 * number, an unknown channel gives the number plus "?" (channel 7 becomes "7?"), a description
	 * label wins when present, otherwise the lane type (unless road or undefined) and the
	 * uppercased direction joined by a space, and finally the bare number.
	 */
	static class GetChannelName extends ParentedByTouchCounterLiteController implements IntFunction<String> {
		protected GetChannelName(TouchCounterLiteController p) {
			super(p);
		}

		@Override
		public String apply(int chID) {
			if (parent.S() == null)
				return Integer.toString(chID);
			ChannelData cd = parent.S().getChannel(chID);
			if (cd == null)
				return Integer.toString(chID) + "?";
			String desc = parent.S().SL.getChannelLabel(chID, StationLabelElementField.description);
			if (desc != null)
				return desc;
			StringBuilder sb = new StringBuilder();
			if (cd.to1.laneType != ChannelLaneUsageType.road && cd.to1.laneType != ChannelLaneUsageType.undefined)
				sb.append(cd.to1.laneType.name());
			if (cd.to1.getDir() != ChannelDirEnum.undefined) {
				if (sb.length() > 0)
					sb.append('\u0020');
				sb.append(cd.to1.getDir().name().toUpperCase());
			}
			if (sb.length() > 0)
				return sb.toString();
			return Integer.toString(chID);
		}

	}

	public String getCameraID() {
		return this.lblCameraID.getText();
	}

	/**
	 * Adapter through which the engine reaches the player and the start-time field. The start time
	 * lives only as text in txtDate, parsed and written with FMT.
	 */
	static class VideoInterfaceImpl extends ParentedByTouchCounterLiteController
			implements TouchCounterLiteEngine.VideoInterface {
		private final SimpleDateFormat sdf;
		public final String FMT = "yyyy-MM-dd HH:mm:ss";

		VideoInterfaceImpl(TouchCounterLiteController p) {
			super(p);
			sdf = RawFmtUtils.simpleDateFormat(FMT);
		}

		@Override
		public boolean isActive() {
			return parent.player != null;
		}

		@Override
		public Long getStartTime() {
			try {
				// Any parse failure, including an empty or null field, yields null, which makes
				// execPlay refuse to play and ClickedVideoViewer ignore clicks.
				return sdf.parse(parent.txtDate.getText()).getTime();
			} catch (Throwable th) {
				return null;
			}
		}

		protected long getStartTimeAsLong() {
			Long v = getStartTime();
			// Returns 0 when no start time can be parsed.
			return v != null ? v.longValue() : 0;
		}

		private void setStartTime(long value) {
			// Zero means "not set" and empties the field rather than showing the epoch.
			if (value != 0) {
				String text = sdf.format(value);
				parent.txtDate.setText(text);
			} else
				parent.txtDate.setText(null);
		}

		@Override
		public String getCameraID() {
			return parent.getCameraID();
		}

		@Override
		public boolean isPlaying() {
			return parent.player.isPlaying();
		}

		@Override
		public void pause(String reason) {
			// An engine-requested pause also shows its reason as a warning, or "Paused" when no
			// reason is given.
			parent.execPause(true);
			parent.userFeedback.showWarning(Nullifier.nullify(reason, "Paused"));
		}

		@Override
		public void play() {
			parent.execPlay();
		}

		@Override
		public Integer getDurationSeconds() {
			int secs = parent.player.getDurationSeconds();
			return secs;
		}

		@Override
		public long getCurrentTime() {
			return parent.player.getCurrentTime();
		}

		@Override
		public void speedUp() {
			parent.playSpeed.inc();
		}

		@Override
		public void slowDown() {
			parent.playSpeed.dec();
		}

	}

	protected final VideoInterfaceImpl vi = new VideoInterfaceImpl(this);

	private final ReceiveVehicleImpl vehCon = new ReceiveVehicleImpl(this);

	

	/**
	 * Base for the nested helpers: it only stores the controller they read and write.
	 */
	abstract static class ParentedByTouchCounterLiteController {
		protected final TouchCounterLiteController parent;

		protected ParentedByTouchCounterLiteController(TouchCounterLiteController p) {
			parent = p;
		}
	}

	/**
	 * Receives vehicles one at a time from the engine, or a whole file at once through setAll, and
	 * keeps the table and the statistics labels in step.
	 */
	static class ReceiveVehicleImpl extends ParentedByTouchCounterLiteController implements Consumer<VehicleRecWrapper> {

		/**
		 * Latest in-video time accepted so far, used to detect events recorded out of order; the
		 * setMP4 methods reset it to 0.
		 */
		private long lastTime = 0;

		ReceiveVehicleImpl(TouchCounterLiteController p) {
			super(p);
		}

		/**
		 * A negative Total clears the total label. Once at least one vehicle exists, the date
		 * field and the change-start button are disabled, so the start time cannot move under
		 * counted data; a total of 0 enables them again.
		 */
		private void _setStats(int Total, String PercentTrucks, String PerHour) {
			if (Total >= 0)
				parent.lblTotal.setText(Integer.toString(Total));
			else
				parent.lblTotal.setText(null);
			parent.lblPctTrucks.setText(PercentTrucks);
			parent.lblPerHour.setText(PerHour);
			parent.txtDate.setDisable(Total > 0);
			parent.btnChangeStarting.setDisable(Total > 0);

		}

		protected void displayStats(CurrentCountStats stats) {
			// Example: 3 trucks among 40 vehicles gives 7.5 percent, formatted with df1.
			_setStats(stats.Total, DecimalFormatEnum.df1.apply(stats.getPercentTrucks()),
					Integer.toString(stats.getPerHour()));
		}

		private void displayLastEvent(VehicleRecWrapper v) {
			String vclass = v.getVehclassStr() + " " + v.getChannelStr();
			parent.lblLastEvent.setText(vclass);
			// The last-event text is cleared again by a runLater task scheduled 2000 ms later.
			GCFileManager.runLater.scheduleTimerRunLater(GCFileManager.runLater.createRunnable(parent.lblLastEvent, null),
					2000);
		}

		protected void clearStats() {
			parent.lblLastEvent.setText(null);
			_setStats(-1, null, null);
		}

		@Override
		public void accept(VehicleRecWrapper v) {
			parent.tbVehicles.getItems().add(v);
			// Stats use the current video position as the duration, so the hourly rate covers only
			// the video watched so far.
			CurrentCountStats stats = new CurrentCountStats(parent.vi.getCurrentTime());
			parent.setCurrentCountStats(stats);
			this.displayStats(stats);
			this.displayLastEvent(v);
			parent.userFeedback.clear();
			// An event earlier than the latest one seen raises message 109 as a warning and does
			// not lower lastTime, so later events are still compared with the maximum; clear()
			// runs first, so the warning stays visible.
			if (v.getTimeInVideo() < lastTime) {
				parent.userFeedback.showWarning(parent.getMessages().getErrorMessage(109));
			} else
				lastTime = v.getTimeInVideo();
		}

		/**
		 * Replaces the table with a whole file's records. Each record's in-video time is its
		 * absolute time minus videoStartTime, trucks are flagged by the classifier when one is
		 * given, and the stats use the full recording duration.
		 */
		public void setAll(RawTrafficDataFilename fileName, Iterable<VehicleRec> vehicles, long videoStartTime,
				long videoDuration, SpecialClassificationCounter truckClassifier) {
			ArrayList<VehicleRecWrapper> items = new ArrayList<>();
			for (VehicleRec w : vehicles) {
				VehicleRecWrapper vrw = new VehicleRecWrapper(fileName, w, parent.touchCounterLiteEngine.vehicleClassifier,
						parent.getChannelname);
				vrw.setTimeInVideo(w.getTime() - videoStartTime);
				items.add(vrw);
			}
			if (truckClassifier != null)
				for (VehicleRecWrapper w : items) {
					if (truckClassifier.isCounted(w.getVehclass()))
						w.isTruck = true;
				}
			parent.tbVehicles.getItems().setAll(items);
			CurrentCountStats stats = new CurrentCountStats(videoDuration);
			parent.setCurrentCountStats(stats);
			this.displayStats(stats);
			parent.userFeedback.clear();
		}

	}

	/**
	 * Installs a new button set: the engine's buttons are cleared first so old IDs do not linger,
	 * the polygons are rebuilt with click routing to clickedVideoViewer, and then the engine
	 * receives the same definitions.
	 */
	static class ReceiveButtonsImpl extends ParentedByTouchCounterLiteController
			implements Consumer<List<TouchButtonDef>> {
		ReceiveButtonsImpl(TouchCounterLiteController p) {
			super(p);
		}

		@Override
		public void accept(List<TouchButtonDef> buttons) {
			parent.touchCounterLiteEngine.clearButtons();
			List<VideoButtonPolygon> polygons = buildPolygons(buttons, parent.group.getChildren());
			for (Polygon p : polygons) {
				p.setOnMouseClicked(evt -> parent.clickedVideoViewer.handle(evt));
			}
			for (TouchButtonDef p2d : buttons) {
				parent.touchCounterLiteEngine.addButton(p2d);
			}
		}

	}

	private final Consumer<List<TouchButtonDef>> touchButtonReceiver = new ReceiveButtonsImpl(this);

	static class GetCurrentProjectSupplier extends ParentedByTouchCounterLiteController
			implements Supplier<GCFileManagerCurrentProject> {
		private GetCurrentProjectSupplier(TouchCounterLiteController p) {
			super(p);
		}

		@Override
		public GCFileManagerCurrentProject get() {
			return parent.getCurrentProject();
		}

	}

	/**
	 * The store gets a supplier rather than a project object, and the supplier asks the controller
	 * for its current project each time it is called.
	 */
	protected final TouchButtonStore touchButtonStore = new TouchButtonStore(new GetCurrentProjectSupplier(this));

	/**
	 * Media errors go both to the file manager's exception handling and to the error label.
	 */
	static class MediaOnError extends ParentedByTouchCounterLiteController implements MediaExceptionConsumer {
		MediaOnError(TouchCounterLiteController p) {
			super(p);
		}

		@Override
		public void accept(MediaException t) {
			parent.getGCFileManager().handleException(t, "Media");
			parent.userFeedback.showError(t);
		}

	}

	/**
	 * Builds a store from the current project and loads the buttons for the camera ID shown in
	 * lblCameraID, so that label must be set first; the receiver rebuilds the polygons and engine
	 * buttons as a side effect.
	 */
	protected List<TouchButtonDef> reloadButtons() throws Exception {
		return this.getGCFileManager().getCurrentProject().createTouchButtonStore().loadTouchButtons(getCameraID(),
				touchButtonReceiver);
	}

	/**
	 * Returns null when no raw count file is bound to f's file name. Otherwise it fills the table
	 * from the file, naming rows with save.gcFile's file name (so save.gcFile must already exist),
	 * and fills buttonsInExistingFile with the button definitions parsed from the station header.
	 */
	private RawTrafficDataPlusFilename loadButtonsAndVehiclesFromExisting(PsProjectCountData counts,
			List<TouchButtonDef> buttonsInExistingFile) throws Exception {
		File existingFile = counts.getBoundRawCountFile(f.fileName.toString());
		if (existingFile == null)
			return null;
		RawTrafficDataPlusFilename result = counts.getRawCountData(f.fileName, true);
		this.vehCon.setAll(save.gcFile.fileName, result.data.observations(), result.data.header.S.SR.getStartTime(),
				result.data.header.S.SR.getDuration(), result.data.header.T.TC.getWKTypeClass(WKTypeClass.truck));
		TouchButtonDefIO io = new TouchButtonDefIO();
		io.parseGC(result.data.header.S, buttonsInExistingFile);
		return result;
	}

	/**
	 * Stops the autosave runnable before disposing the player, and clears the vehicle table.
	 */
	static class DoCloseListener extends ParentedByTouchCounterLiteController implements EventHandler<WindowEvent> {
		private DoCloseListener(TouchCounterLiteController p) {
			super(p);
		}

		@Override
		public void handle(WindowEvent event) {
			parent.save.stop();
			parent.disposePlayer(true);
		}

	}

	/**
	 * Pauses first so no event arrives during saving, then builds the save data, imports it
	 * through the file manager and marks it saved.
	 */
	@FXML
	private void btnClickedSave(ActionEvent evt) {
		execPause(true);
		save.setupSaveData();
		super.getGCFileManager().createFileImportHelper().importGCData(save.gcFile);
		save.wasSaved(null);
		userFeedback.showAction("File was saved");
	}

	/**
	 * Prompts with the current start time (0 when unset). Cancelling returns null and changes
	 * nothing. The new time reaches the field only after editStartTime has accepted it, so a
	 * failure while writing the existing file leaves the field as it was. With no editStartTime
	 * (read-only mode) nothing changes.
	 */
	@FXML
	private void btnClickedChangeStarting(ActionEvent evt) {
		try {
			Long result = getGCFileManager().popup.promptDate("Edit Starting", "Enter Date and Time", vi.FMT,
					vi.getStartTimeAsLong(), this.helpID);
			if (result == null)
				return;
			if (editStartTime != null) {
				editStartTime.accept(result);
				vi.setStartTime(result);
			}

		} catch (Exception ee) {
			this.debug(ee);
		}
	}

	/**
	 * Set by setMP4 to write start-time edits into the existing count file; null in read-only
	 * mode.
	 */
	private LongConsumer editStartTime;

	@FXML
	private void btnClickedShowTouchButtons(ActionEvent evt) {

	}

	@FXML
	private void btnClickedVideo(MouseEvent evt) {
		clickedPlayPause();
	}

	@FXML
	private void btnClickedPlayPause(ActionEvent evt) {
		clickedPlayPause();
	}

	@FXML
	private void btnClickedGoForward(ActionEvent evt) {
		// Skips one minute ahead without changing play state; going back below always pauses
		// afterwards.
		player.getForwardMinute(1);
	}

	@FXML
	private void btnClickedGoBack(ActionEvent evt) {
		player.goBackMinute(1);
		execPause(true);
	}

	@FXML
	private void btnClickedGoBack2Seconds(ActionEvent evt) {
		player.goBackSecond(2);
		execPause(true);
	}

	/**
	 * The level comes from the userData stored on the button by VideoPlaybackSpeedControl.init.
	 */
	@FXML
	private void btnClickedSpeedButton(ActionEvent evt) {
		Button btn = (Button) evt.getSource();
		SpeedLevelEnum level = (SpeedLevelEnum) btn.getUserData();
		playSpeed.setLevel(level, true);
	}

	/**
	 * Pausing also resets the button states and the speed to 1.0 through setIsPaused.
	 */
	protected void execPause(boolean requestFocus) {
		player.pause();
		setIsPaused(requestFocus);
	}

	/**
	 * Playback is refused while the date field holds no parseable start time, since event times
	 * would have no base.
	 */
	private void execPlay() {
		if (vi.getStartTime() == null) {
			userFeedback.showError("You must set a Starting time");
			return;
		}
		player.play();
		setIsPlaying();
	}

	/**
	 * A player that reports playing but has passed the end is restarted and played again instead
	 * of paused.
	 */
	private void clickedPlayPause() {
		if (player.isPlaying()) {
			if (player.hasPassedEnd()) {
				player.restart();
				this.execPlay();
			} else {
				this.execPause(true);
			}
		} else
			this.execPlay();

	}

	/**
	 * Wires the engine, player and table. The player must exist before setIsPaused, which applies
	 * a rate to it. The group is unmanaged so its parent does not lay out the polygons, which keep
	 * their own coordinates. Each cell factory name must match a getter on VehicleRecWrapper, and
	 * every table row gets a double-click handler that seeks the video to that record.
	 */
	@FXML
	public void initialize() {
		touchCounterLiteEngine.init(this.vi, this.vehCon);
		player = new MediaPlayerViewer(view);
		player.setOnMediaError(new MediaOnError(this));
		group.setManaged(false);
		setIsPaused(true);
		colTime.setCellValueFactory(new PropertyValueFactory<VehicleRecWrapper, String>("time"));
		colChannel.setCellValueFactory(new PropertyValueFactory<VehicleRecWrapper, Integer>("channelStr"));
		colVehclass.setCellValueFactory(new PropertyValueFactory<VehicleRecWrapper, String>("vehclassStr"));
		colPicture.setCellValueFactory(new PropertyValueFactory<VehicleRecWrapper, String>("picture"));
		colComment.setCellValueFactory(new PropertyValueFactory<VehicleRecWrapper, String>("comment"));
		this.playSpeed.init();

		tbVehicles.setRowFactory((tv) -> {
			TableRow<VehicleRecWrapper> row = new TableRow<>();
			row.setOnMouseClicked(new DoubleClickJumpToFrame(this, row));
			return row;
		});
		popup.bindTo(tbVehicles);
	}

	/**
	 * Double-clicking a table row seeks the video to that record's in-video time through
	 * setVideoToTime.
	 */
	static class DoubleClickJumpToFrame extends MouseDoubleClickHandler<VehicleRecWrapper> {
		private final TouchCounterLiteController parent;

		public DoubleClickJumpToFrame(TouchCounterLiteController p, TableRow<VehicleRecWrapper> r) {
			super(r);
			parent = p;
		}

		@Override
		public void handleDoubleClick(MouseEvent event) {
			parent.setVideoToTime(this.getItem().getTimeInVideo());
		}
	}

	/**
	 * Stops and hides the video and resets the controls; setIsPaused(false) puts the speed back to
	 * 1.0 without taking focus.
	 */
	private void disposePlayer(boolean clearVehicleTable) {
		player.stop();
		view.setVisible(false);
		lblFilename.setText(null);
		if (clearVehicleTable)
			tbVehicles.getItems().clear();
		setIsPaused(false);
	}

	/**
	 * While playing only forward skipping is allowed, the back buttons are disabled and every
	 * speed is available.
	 */
	private void setIsPlaying() {
		btnPlayPause.setText("||");
		btnGoForward.setDisable(false);
		btnGoBack.setDisable(true);
		btnGoBack2Seconds.setDisable(true);
		for (SpeedLevelEnum e : SpeedLevelEnum.values()) {
			e.getButton(this).setDisable(false);
		}
		userFeedback.clear();
		view.requestFocus();
	}

	/**
	 * While paused the back buttons work, forward skipping and every speed above 1.0 are disabled,
	 * and the rate returns to 1.0.
	 */
	private void setIsPaused(boolean requestFocus) {
		btnPlayPause.setText(">");
		btnGoForward.setDisable(true);
		btnGoBack.setDisable(false);
		btnGoBack2Seconds.setDisable(false);
		for (SpeedLevelEnum e : SpeedLevelEnum.values()) {
			e.getButton(this).setDisable(e.getRate() > 1);
		}
		playSpeed.setLevel(SpeedLevelEnum.one, requestFocus);
	}

	/**
	 * Sets the slider to the played fraction as a percentage, so 0.25 completed becomes 25.
	 */
	static class SetSliderTime2 extends ParentedByTouchCounterLiteController implements Runnable {
		private SetSliderTime2(TouchCounterLiteController p) {
			super(p);
		}

		@Override
		public void run() {
			double pct = parent.player.getFractionCompleted() * 100;
			parent.sliderTime.setValue(pct);
		}

	}

	/**
	 * Counts every table row into Total and each truck row into Trucks, so it expects a freshly
	 * created stats object whose Trucks is still 0.
	 */
	public void setCurrentCountStats(CurrentCountStats result) {
		result.Total = tbVehicles.getItems().size();
		for (VehicleRecWrapper vr : this.tbVehicles.getItems()) {
			if (vr.isTruck)
				result.Trucks++;
		}
	}

	static class CurrentCountStats {
		private final long currentDuration;
		public int Total;
		public int Trucks;

		private CurrentCountStats(long duration) {
			this.currentDuration = duration;
		}

		/**
		 * Total divided by the duration in hours, truncated; 45 vehicles over 1,800,000 ms (half
		 * an hour) gives 90. A zero duration gives 0 rather than dividing by zero.
		 */
		public int getPerHour() {
			double hours = (double) currentDuration / RawFmtUtils.MSEC_IN_HOUR;
			return currentDuration > 0 ? (int) ((double) Total / hours) : 0;
		}

		/**
		 * Percentage of trucks, or 0 when no vehicle has been counted.
		 */
		public double getPercentTrucks() {
			return this.Total > 0 ? 100.0 * Trucks / this.Total : 0;
		}

	}

	/**
	 * Moves the existing file's recording range to a new start while keeping its duration, then
	 * posts the file back; a failure is rethrown unchecked and is caught by
	 * btnClickedChangeStarting.
	 */
	static class OnSetStartTime implements LongConsumer {
		private final RawTrafficDataPlusFilename existingFile;
		private final PsProjectCountData counts;

		OnSetStartTime(RawTrafficDataPlusFilename f, PsProjectCountData counts) {
			this.existingFile = f;
			this.counts = counts;
		}

		@Override
		public void accept(long startTime) {
			long duration = existingFile.data.header.S.SR.getDuration();
			existingFile.data.header.S.SR.set(startTime, startTime + duration);
			try {
				counts.postRawCountData(existingFile.fileName, existingFile.data, true);
			} catch (Exception ee) {
				throw new RuntimeException(ee);
			}
		}

	}

	/**
	 * Pairs stored buttons with file buttons by button ID and warns with the number of stored
	 * buttons that have no ID in the file; file buttons missing from the store are not reported.
	 */
	private void compareButtons(List<TouchButtonDef> buttonsFromStore, List<TouchButtonDef> buttonsInExistingFile) {
		List<TouchButtonDef> buttonsInStoreButNotInFile = new ArrayList<>();
		HashMap<TouchButtonDef, TouchButtonDef> storeToFile = new HashMap<>();
		for (TouchButtonDef storeBtn : buttonsFromStore) {
			boolean found = false;
			for (TouchButtonDef fileBtn : buttonsInExistingFile) {
				if (storeBtn.buttonID == fileBtn.buttonID) {
					storeToFile.put(storeBtn, fileBtn);
					found = true;
					break;
				}
			}
			if (!found)
				buttonsInStoreButNotInFile.add(storeBtn);
		}
		if (buttonsInStoreButNotInFile.size() > 0) {
			userFeedback.showWarning("There are " + buttonsInStoreButNotInFile.size() + " buttons not found in the file");
		}
	}

	/**
	 * Station section of the loaded count file; f must have been set by one of the setMP4 methods
	 * first.
	 */
	protected RawTrafficDataStation S() {
		return f.header().S;
	}

	protected RawTrafficDataPlusFilename f;

	// shows an existing count file with its video, without saving or editing the start time
	public boolean setMP4ReadOnly(String cameraID, RawTrafficDataPlusFilename existingF, File videoFile,
			PsProjectCountData counts) throws Exception {
		// Returns false for a missing video, for a start time that cannot be parsed and for an
		// unbound count file; in the last two cases the video is already loaded. The start time is
		// written only when positive, so a zero keeps whatever the date field already held. No
		// save button, autosave or key handling is set up here.
		if (videoFile == null)
			return false;
		editStartTime = null;
		btnSaveFile.setVisible(false);
		f = existingF;
		String stationID = f.getStationID().toUpperCase();
		disposePlayer(false);
		lblFilename.setText(videoFile.getName());
		lblStationID.setText(stationID);
		lblCameraID.setText(cameraID);
		long videoStartTime = S().SR.getStartTime();
		if (videoStartTime > 0)
			vi.setStartTime(videoStartTime);
		classInput.setText(null);
		vehCon.clearStats();
		vehCon.lastTime = 0;
		tbVehicles.getItems().clear();
		this.touchCounterLiteEngine.vehicleClassifier.initSystem(f.header().T.TC.WKID);
		lblClassSystemID.setText(this.touchCounterLiteEngine.vehicleClassifier.getSystemName());
		this.player.view(videoFile, false);
		if (this.vi.getStartTime() == null)
			return false;

		// File name built from the start time and station, used only to label the table rows.
		RawTrafficDataFilename fn = new RawTrafficDataFilename();
		fn.setStartDate(RawFmtUtils.newGregorianCalendar(this.vi.getStartTime()));
		fn.setStationID(stationID);

		File existingFile = counts.getBoundRawCountFile(existingF.fileName.toString());
		if (existingFile == null)
			return false;
		vehCon.setAll(fn, existingF.data.observations(), existingF.data.header.S.SR.getStartTime(),
				existingF.data.header.S.SR.getDuration(),
				existingF.data.header.T.TC.getWKTypeClass(WKTypeClass.truck));
		this.view.setVisible(true);
		this.player.setOnMouseClicked(this.clickedVideoViewer);
		this.player.addTimeListener(GCFileManager.runLater.asInvalidationListener(this.setSliderTime));
		this.userFeedback.clear();
		return true;
	}

	/**
	 * Mode 0 counts by groups and special classes, 1 by turning movements, and any other value by
	 * roundabout movements. Order matters below: f before S(), save.gcFile before the existing
	 * data is loaded, and the camera label before reloadButtons.
	 */
	public boolean setMP4(int mode_groups_tmc_roundabout, String cameraID, RawTrafficDataPlusFilename existingF,
			File videoFile, PsProjectCountData counts) throws Exception {
		if (videoFile == null)
			return false;
		btnSaveFile.setVisible(true);
		f = existingF;
		String stationID = f.fileName.getStationID().toUpperCase();
		switch (mode_groups_tmc_roundabout) {
		case 0: {
			this.countingMode = new ModeCountByGroupsAndSpecialClasses(this);
		}
			break;
		case 1: {
			this.countingMode = new ModeCountByTurningMovementCarTruck(this);
		}
			break;
		default: {
			this.countingMode = new ModeCountByRoundaboutCarTruck(this);
		}
			break;
		}
		disposePlayer(false);
		lblFilename.setText(videoFile.getName());
		lblStationID.setText(stationID);
		lblCameraID.setText(cameraID);
		long videoStartTime = S().SR.getStartTime();
		// Written even when zero, which empties the date field so playing is blocked until the
		// user sets a start.
		vi.setStartTime(videoStartTime);
		classInput.setText(null);
		vehCon.clearStats();
		vehCon.lastTime = 0;
		tbVehicles.getItems().clear();
		this.touchCounterLiteEngine.vehicleClassifier.initSystem(f.header().T.TC.WKID);
		lblClassSystemID.setText(this.touchCounterLiteEngine.vehicleClassifier.getSystemName());
		save.gcFile = new RawTrafficDataPlusFilename();

		// The save file name gets a start date only when one is known; the station ID is set
		// either way.
		if (videoStartTime == 0)
			userFeedback.showError("Starting time not set!");
		else
			save.gcFile.fileName.setStartDate(RawFmtUtils.newGregorianCalendar(videoStartTime));
		save.gcFile.fileName.setStationID(stationID);
		// The save header copies the station, lane, name and classification metadata from the
		// existing file so the saved file describes the same site.
		GCFileManagerAnnotateFileController.setFV(this.save.data().header.F);

		save.data().header.F.FV.addSource(videoFile.getName());
		save.data().header.S.SI.set(stationID);
		save.data().header.S.SG.setFrom(existingF.header().S.SG);
		save.data().header.S.SL.copyFrom(existingF.header().S.SL);
		save.data().header.S.SN.copyFrom(existingF.header().S.SN);
		save.data().header.T.TC.copyFrom(existingF.header().T.TC);
		// A failure copying camera facing directions is shown but does not stop loading.
		try {
			CameraFacingDirections.copy(this.S(), save.data().header.S);
		} catch (Exception e) {
			this.userFeedback.showError(e);
		}

		// Output list filled by loadButtonsAndVehiclesFromExisting with the buttons recorded in
		// the file.
		List<TouchButtonDef> buttonsInExistingFile = new ArrayList<>();
		RawTrafficDataPlusFilename existingData = loadButtonsAndVehiclesFromExisting(counts, buttonsInExistingFile);
		// Start-time edits are bound to the existing file found here; without one the method stops
		// before the video is loaded.
		if (existingData != null) {
			this.editStartTime = new OnSetStartTime(existingData, counts);
		} else {
			userFeedback.showError("Data file not found " + f.fileName.toString());
			return false;
		}

		this.player.view(videoFile, false);
		this.view.setVisible(true);
		this.player.setOnMouseClicked(this.clickedVideoViewer);
		this.player.setOnKeyTyped(this.countingMode.getKeyTyped(this));
		this.player.addTimeListener(GCFileManager.runLater.asInvalidationListener(this.setSliderTime));
		// Buttons are loaded after the player is wired; with none defined the method returns
		// false, but the video is already showing.
		List<TouchButtonDef> buttonsInStore = this.reloadButtons();
		if (buttonsInStore.size() == 0) {
			userFeedback.showError("No buttons defined");
			return false;
		}
		userFeedback.clear();
		// Buttons are only compared when the file already holds observations.
		if (existingData != null && existingData.data.numberOfObservations() > 0) {
			this.compareButtons(buttonsInStore, buttonsInExistingFile);
		}
		this.timeAnalysisStarted = System.currentTimeMillis();
		// Each load starts at normal speed and starts its own autosave thread.
		playSpeed.setLevel(SpeedLevelEnum.one, true);
		autoSave = new Thread(save, "TouchCounterAutosave");
		autoSave.start();
		return true;
	}

	/**
	 * Shows feedback for the counting mode's response: the current group picture, "Vehicle event
	 * N" where N is the current number of table rows, or "READY ..." when a vehicle has been
	 * started; any other response leaves the label unchanged.
	 */
	protected void handleInputResponse(InputCausedEvent responseType) {
		switch (responseType) {
		case addgroup:
			String pic = touchCounterLiteEngine.getCurrentVehicleGroupPic();
			this.classInput.setText(pic);
			break;
		case addvehicle:
			int vehicleID = tbVehicles.getItems().size();
			this.classInput.setText("Vehicle event " + vehicleID);
			break;
		case startvehicle:
			this.classInput.setText("READY ...");
			break;
		default:
			break;
		}
	}
}
