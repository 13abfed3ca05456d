package com.dream.platform.imports;

import org.apache.poi.ss.usermodel.IndexedColors;

/**
 * <pre>
 * Description: the style of one header cell of an import template: its column, width (pixels),
 * font and background colours, and the choices offered below it
 * </pre>
 */
public class CellStyleModel {

	private int colIndex;
	private Integer width;
	private IndexedColors fontColor;
	private IndexedColors backgroundColor;
	private String[] selectOption;

	/**
	 * a header cell on a gray background
	 */
	public static CellStyleModel createHeaderCellStyleGrayModel(int colIndex, Integer width, IndexedColors fontColor) {
		CellStyleModel model = new CellStyleModel();
		model.colIndex = colIndex;
		model.width = width;
		model.fontColor = fontColor;
		model.backgroundColor = IndexedColors.GREY_25_PERCENT;
		return model;
	}

	public int getColIndex() {
		return colIndex;
	}

	public Integer getWidth() {
		return width;
	}

	public IndexedColors getFontColor() {
		return fontColor;
	}

	public IndexedColors getBackgroundColor() {
		return backgroundColor;
	}

	public String[] getSelectOption() {
		return selectOption;
	}

	public void setSelectOption(String[] selectOption) {
		this.selectOption = selectOption;
	}
}
