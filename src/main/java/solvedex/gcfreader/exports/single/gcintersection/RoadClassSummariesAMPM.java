/*
 * Prints the road-class summary block of an intersection tab. A header row puts each used class
 * name over two merged cells, followed by total, trucks and truck-percent columns. AM, PM and
 * combined rows below are filled from a GCIntersection_Total. printTitles and printSummaries
 * compute columns the same way, so both must see the same used classes. All sheet access and
 * styles go through the target tab.
 */
package solvedex.gcfreader.exports.single.gcintersection;

public class RoadClassSummariesAMPM {
	
	final GCIntersectionAbstractTab target;

	public RoadClassSummariesAMPM (GCIntersectionAbstractTab target) {
		this.target = target;
		}

	/**
	 * Rows run from startSummary: the header at +0, AM at +1, PM at +2 and the combined total at
	 * +3.
	 */
	public void printTitles (DataLayout datalayout) {

		int startRow = target.presentation.rows.startSummary;

		String[] rowNames = {
			target.presentation.lan.VEHICLE_CLASSES,
			target.presentation.lan.TOTAL_VEHICLES_AM,
			target.presentation.lan.TOTAL_VEHICLES_PM,
			target.presentation.lan.TOTAL_VEHICLES
			};


		for (int n = 0; n < rowNames.length; n++) {
			target.applyFirstColumn(startRow+n, target.presentation.firstCol, rowNames[n]);
			target.targetSheet.setRowHeight(startRow + n, target.presentation.thickRowHeight);
			}

		// Each used class takes two columns. With three classes and startDataCol 2, the classes
		// sit at columns 2, 4 and 6, the total at 8, trucks at 9 and the truck percentage at 10.
		int order = 0;
		int col = 0;
		
		for (ClassSelector vc : datalayout.roadClassSelectors.getUsed()) {
			col = target.presentation.startDataCol() + order;
			target.setFieldTitle2Cells (startRow, col, vc.fieldName, target.presentation.styleCenteredBold);
			order += 2;
			}

		target.setValueStyleBorder (startRow, target.presentation.startDataCol() + order, target.presentation.lan.TOTAL, target.presentation.styleCenteredBold, 1);
		order++;
		target.setValueStyleBorder (startRow, target.presentation.startDataCol() + order, target.presentation.lan.TRUCKS, target.presentation.styleCenteredBold, 1);
		order++;
		target.setValueStyleBorder (startRow, target.presentation.startDataCol() + order, target.presentation.lan.TRUCKS_PCT, target.presentation.styleCenteredBold, 1);
	
		}



	public void printSummaries(GCIntersection_Total total, DataLayout datalayout) {

		int order = 0;
		int col = 0;

		for (ClassSelector vc : datalayout.roadClassSelectors.getUsed()) {
			col = target.presentation.startDataCol() + order;

			// Each value is merged over its class's two columns and bordered; the combined row
			// also gets the light grey style.
			target.targetSheet.setCellValue(target.presentation.rows.startSummary+1, col, total.AM_all[vc.classIndex]);
					target.targetSheet.mergeCellsInRow(target.presentation.rows.startSummary+1, col, 2);
					target.targetSheet.setBorderInRow(target.presentation.rows.startSummary+1, col, 2);
			target.targetSheet.setCellValue(target.presentation.rows.startSummary+2, col, total.PM_all[vc.classIndex]);
					target.targetSheet.mergeCellsInRow(target.presentation.rows.startSummary+2, col, 2);
					target.targetSheet.setBorderInRow(target.presentation.rows.startSummary+2, col, 2);
			target.targetSheet.setCellValue(target.presentation.rows.startSummary+3, col, total.BOTH(vc.classIndex));
					target.setMergedStyledValuesInRow (target.presentation.rows.startSummary + 3, col, 2, target.presentation.styleLightGrey);
					
			order+=2;
			}

		// After the loop, order equals twice the number of used classes, which puts the total
		// column right after the last class pair and matches printTitles.
		col = target.presentation.startDataCol() + order;

		target.applySummary (target.presentation.rows.startSummary + 1, col, total.getAMTotal());
		target.applySummary (target.presentation.rows.startSummary + 2, col, total.getPMTotal());
		target.applySummary (target.presentation.rows.startSummary + 3, col, total.getTotal());
		
		order++;
		col = target.presentation.startDataCol() + order;
		
		target.targetSheet.setCellValue(target.presentation.rows.startSummary+1, col, total.getAMTrucks());
		target.targetSheet.setCellValue(target.presentation.rows.startSummary+2, col, total.getPMTrucks());
		target.targetSheet.setCellValue(target.presentation.rows.startSummary+3, col, total.getTotalTrucks());
		target.targetSheet.setCellBorder(target.presentation.rows.startSummary + 1, col, 1);
		target.targetSheet.setCellBorder(target.presentation.rows.startSummary + 2, col, 1);
		target.targetSheet.setCellBorder(target.presentation.rows.startSummary + 3, col, 1);
		
		order++;
		col = target.presentation.startDataCol() + order;
		
		// Fractions are written as raw values between 0 and 1; the percentage style applied below
		// makes them display as percentages.
		target.targetSheet.setCellValue(target.presentation.rows.startSummary+1, col, total.getAMFractionTrucks());
		target.targetSheet.setCellValue(target.presentation.rows.startSummary+2, col, total.getPMFractionTrucks());
		target.targetSheet.setCellValue(target.presentation.rows.startSummary+3, col, total.getFractionTrucks());

		for (int i = 1; i <= 3; i++) {
			target.targetSheet.setCellStyle(target.presentation.rows.startSummary + i, col, target.presentation.styleLightGreyFormatPercentage);
			target.targetSheet.setCellBorder(target.presentation.rows.startSummary + i, col, 1);
			}
		}

	}
