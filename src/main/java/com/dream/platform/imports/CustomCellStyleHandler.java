package com.dream.platform.imports;

import com.alibaba.excel.write.handler.CellWriteHandler;
import com.alibaba.excel.write.handler.context.CellWriteHandlerContext;
import com.alibaba.excel.write.metadata.style.WriteCellStyle;
import com.alibaba.excel.write.metadata.style.WriteFont;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.SpreadsheetVersion;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.DataValidation;
import org.apache.poi.ss.usermodel.DataValidationHelper;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddressList;
import org.apache.poi.ss.util.CellReference;

/**
 * <pre>
 * Description: EasyExcel write handler of the import template: styles the header row (first row) as the
 * cell style models say (background, font colour, column width), and offers the models' choices
 * as a drop-down list in the cells below, the choices kept on a hidden sheet
 * </pre>
 */
public class CustomCellStyleHandler implements CellWriteHandler {

	/** the hidden sheet that holds the drop-down choices, one row per template column with choices */
	private static final String OPTION_SHEET = "options";

	/** Excel column width units (1/256 of a character) per pixel */
	private static final int WIDTH_UNITS_PER_PIXEL = 256 / 7;

	private final Map<Integer, CellStyleModel> styleMap = new HashMap<Integer, CellStyleModel>();

	/** rows written to the hidden sheet (rows go in order: the workbook may be a streaming one) */
	private int optionRows = 0;

	public CustomCellStyleHandler(List<CellStyleModel> cellStyleList) {
		for (CellStyleModel model : cellStyleList) {
			styleMap.put(model.getColIndex(), model);
		}
	}

	@Override
	public void afterCellDispose(CellWriteHandlerContext context) {
		CellStyleModel model = styleMap.get(context.getColumnIndex());
		if (context.getRowIndex() != 0 || model == null) {
			return;
		}
		// applied by EasyExcel's fill style handler, which runs after this one
		WriteCellStyle style = context.getFirstCellData().getOrCreateStyle();
		style.setFillPatternType(FillPatternType.SOLID_FOREGROUND);
		style.setFillForegroundColor(model.getBackgroundColor().getIndex());
		style.setBorderTop(BorderStyle.THIN);
		style.setBorderBottom(BorderStyle.THIN);
		style.setBorderLeft(BorderStyle.THIN);
		style.setBorderRight(BorderStyle.THIN);
		WriteFont font = new WriteFont();
		font.setBold(true);
		font.setColor(model.getFontColor().getIndex());
		style.setWriteFont(font);

		Sheet sheet = context.getWriteSheetHolder().getSheet();
		if (model.getWidth() != null && model.getWidth() > 0) {
			sheet.setColumnWidth(model.getColIndex(), Math.min(model.getWidth() * WIDTH_UNITS_PER_PIXEL, 255 * 256));
		}
		if (model.getSelectOption() != null && model.getSelectOption().length > 0) {
			addSelectOption(sheet, model);
		}
	}

	/**
	 * a list validation on the column's cells below the header, over the choices written to the hidden sheet
	 */
	private void addSelectOption(Sheet sheet, CellStyleModel model) {
		Workbook workbook = sheet.getWorkbook();
		Sheet optionSheet = workbook.getSheet(OPTION_SHEET);
		if (optionSheet == null) {
			optionSheet = workbook.createSheet(OPTION_SHEET);
			workbook.setSheetHidden(workbook.getSheetIndex(optionSheet), true);
		}
		String[] options = model.getSelectOption();
		Row row = optionSheet.createRow(optionRows++);
		for (int i = 0; i < options.length; i++) {
			row.createCell(i).setCellValue(options[i]);
		}
		String formula = OPTION_SHEET + "!$A$" + optionRows + ":$" + CellReference.convertNumToColString(options.length - 1) + "$" + optionRows;
		DataValidationHelper helper = sheet.getDataValidationHelper();
		CellRangeAddressList range = new CellRangeAddressList(1, SpreadsheetVersion.EXCEL2007.getLastRowIndex(),
			model.getColIndex(), model.getColIndex());
		DataValidation validation = helper.createValidation(helper.createFormulaListConstraint(formula), range);
		validation.setShowErrorBox(true);
		sheet.addValidationData(validation);
	}
}
