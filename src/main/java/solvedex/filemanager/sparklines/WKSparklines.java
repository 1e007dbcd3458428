/*
 * Lists the known sparkline report kinds. Each kind carries a line-or-bar flag, a table column
 * width, a line width, a bar width and a gap, and supplies a canvas width and an optional vertical
 * indicator value. SparklinesDrawImage reads these through the getters and clamps them. Each
 * constant's name also forms its report ID and the strings returned by getTreeItemPropertyID,
 * getFilesColID and getCountbooksReportKey.
 */
package solvedex.filemanager.sparklines;

import solvedex.filemanager.FilesTableRowWrapper;
import solvedex.formats.reports.NumericReportData;
import solvedex.formats.reports.NumericReportID;

public enum WKSparklines
{
	dirto_motorized_date(false, 100, //
			2, 4, 1)
	{
		@Override
		public int getCanvasWidth(NumericReportData nrd)
		{
			// Bar canvas width is twice column width plus gap for each interval and series: width
			// 4 and gap 1 give 10, so 12 intervals of 2 series give 240.
			final double WIDTH = 2 * (getColWidth(nrd) + getColumnGap(nrd));
			return (int) (WIDTH * (nrd.X.numberOfIntervals() * nrd.numberOfSeries()));
		}
	}, //
	dirto_trucks_date(false, 100, //
			2, 4, 1)
	{
		@Override
		public int getCanvasWidth(NumericReportData nrd)
		{
			// Reuses dirto_motorized_date's computation; its width and gap equal this constant's.
			return dirto_motorized_date.getCanvasWidth(nrd);
		}
	}, //
	/**
	 * Drawing does not use the -1 values: lines take lineWidth, and the gap comes from
	 * motorized_time.
	 */
	dirto_motorized_time(true, 300, 2, -1, -1)
	{
		@Override
		public int getCanvasWidth(NumericReportData nrd)
		{
			return 600;
		}

		@Override
		public double getColumnGap(NumericReportData nrd)
		{
			return WKSparklines.motorized_time.getColumnGap(nrd);
		}
	}, //
	motorized_time(true, 300, 2, -1, 3)
	{
		@Override
		public int getCanvasWidth(NumericReportData nrd)
		{
			return 600;
		}

		@Override
		public double getColumnGap(NumericReportData nrd)
		{
			// Above 180 intervals the gap drops to 1; otherwise super returns this constant's own
			// gap of 3.
			if (nrd.X.numberOfIntervals() > 180) return 1;
			return super.getColumnGap(nrd);
		}
	}, //
	channel_count_time(true, 300, 2, -1, 3)
	{
		@Override
		public int getCanvasWidth(NumericReportData nrd)
		{
			return 1200;
		}
	}, channel_count_date(true, 300, 2, -1, 3)
	{
		@Override
		public int getCanvasWidth(NumericReportData nrd)
		{
			return 1200;
		}
	}, detectorlockout_timing(true, 300, 2, -1, 3)
	{
		@Override
		public int getCanvasWidth(NumericReportData nrd)
		{
			return 1000;
		}

		@Override
		public Number getVerticalLine(FilesTableRowWrapper value)
		{
			return 100;
		}
	}, channel_count_length(true, 200, 2, -1, 3)
	{
		@Override
		public int getCanvasWidth(NumericReportData nrd)
		{
			return 600;
		}

		@Override
		public Number getVerticalLine(FilesTableRowWrapper value)
		{
			return 45 * 100;
		}
	}, channel_count_wbase(true, 200, 2, -1, 3.0)
	{
		@Override
		public int getCanvasWidth(NumericReportData nrd)
		{
			return 600;
		}

		@Override
		public Number getVerticalLine(FilesTableRowWrapper value)
		{
			return 28 * 100;
		}
	}, detector_count2axle_wbase(true, 200, 2, -1, 3.0)
	{
		@Override
		public int getCanvasWidth(NumericReportData nrd)
		{
			return 600;
		}

		@Override
		public Number getVerticalLine(FilesTableRowWrapper value)
		{
			return 28 * 100;
		}
	}, channel_count_vclass(false, 100, //
			3, 3, 1)
	{
		@Override
		public int getCanvasWidth(NumericReportData nrd)
		{
			final double WIDTH = 2 * (getColWidth(nrd) + getColumnGap(nrd));
			return (int) (WIDTH * (nrd.X.numberOfIntervals() * nrd.numberOfSeries()));
		}
	}, channel_count_speed(true, 150, 2, -1, 5)
	{
		@Override
		public int getCanvasWidth(NumericReportData nrd)
		{
			return 600;
		}

		@Override
		public Number getVerticalLine(FilesTableRowWrapper value)
		{
			// The indicator comes from the row rather than from a fixed value.
			return value.getSpeed();
		}
	}, channel_count6axle_mass(true, 150, 2, -1, 5)
	{
		@Override
		public int getCanvasWidth(NumericReportData nrd)
		{
			return 600;
		}

		@Override
		public Number getVerticalLine(FilesTableRowWrapper value)
		{
			return 8500.0 / 200.0;
		}
	}, channel_count5axle_mass(true, 150, 2, -1, 5)
	{
		@Override
		public int getCanvasWidth(NumericReportData nrd)
		{
			return 600;
		}

		@Override
		public Number getVerticalLine(FilesTableRowWrapper value)
		{
			return 8000.0 / 220.0;
		}
	}, period_count_speed(true, 150, 2, -1, 5)
	{
		@Override
		public int getCanvasWidth(NumericReportData nrd)
		{
			// Delegates canvas width and indicator to channel_count_speed, so changes there apply
			// here too.
			return WKSparklines.channel_count_speed.getCanvasWidth(nrd);
		}

		@Override
		public Number getVerticalLine(FilesTableRowWrapper value)
		{
			return WKSparklines.channel_count_speed.getVerticalLine(value);
		}
	}, aadt_time(true, 100, 2, 4, 4)
	{
		@Override
		public int getCanvasWidth(NumericReportData nrd)
		{
			final double WIDTH = 2 * (getColWidth(nrd) + getColumnGap(nrd));
			return (int) (WIDTH * (nrd.X.numberOfIntervals() * nrd.numberOfSeries()));
		}
	};

	private final NumericReportID reportID;
	private final int tableColWidth;
	public final boolean isLineOrBar;
	private final int lineWidth, colWidth;
	private final double colGap;

	/**
	 * Arguments are the line-or-bar flag, table column width, line width, bar column width and
	 * column gap; true selects line drawing.
	 */
	WKSparklines(boolean isLineOrBar, int tbColWidth, int lineWidth,
			int colWidth, double colGap)
	{
		// The report ID is built from the constant name, so renaming a constant changes its ID.
		this.reportID = new NumericReportID(name());
		this.tableColWidth = tbColWidth;
		this.isLineOrBar = isLineOrBar;
		this.lineWidth = lineWidth;
		this.colWidth = colWidth;
		this.colGap = colGap;
	}

	public String getDescription()
	{
		return reportID.getTitle();
	}

	public int getTableColWidth()
	{
		return tableColWidth;
	}

	/**
	 * Abstract, so every constant must supply a canvas width.
	 */
	public abstract int getCanvasWidth(NumericReportData nrd);

	/**
	 * Final and ignoring nrd, so line and bar widths are fixed per constant; only the gap can vary
	 * with the data.
	 */
	public final int getLineWidth(NumericReportData nrd)
	{
		return lineWidth;
	}

	public final int getColWidth(NumericReportData nrd)
	{
		return colWidth;
	}

	public double getColumnGap(NumericReportData nrd)
	{
		return colGap;
	}

	public final String getTreeItemPropertyID()
	{
		return "_" + name();
	}

	public final String getCountbooksReportKey()
	{
		return name();
	}

	public Number getVerticalLine(FilesTableRowWrapper value)
	{
		// No indicator line by default.
		return null;
	}

	public final String getFilesColID()
	{
		return "report_" + name();
	}
}
