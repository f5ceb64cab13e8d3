/*
 * Holds four display strings for one summary row. Nothing is derived or checked, so each setter
 * stores its value as given and a null stays null.
 */
package com.mitenia.parentclient.entry;

/**
 * One row of the selected-task summary: unit, module, part and learning mode.
 */
public class UnitPartDetailSelectedModel extends XBaseBean {
	private String unit;
	private String model;
	private String part;
	private String opt;

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getPart() {
		return part;
	}

	public void setPart(String part) {
		this.part = part;
	}

	public String getOpt() {
		return opt;
	}

	public void setOpt(String opt) {
		this.opt = opt;
	}
}
