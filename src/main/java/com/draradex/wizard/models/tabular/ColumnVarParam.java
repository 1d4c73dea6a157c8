package com.draradex.wizard.models.tabular;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A parameter of an extra variable column: the 1-based column whose value the variable gets as
 * BPARAM_n.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ColumnVarParam {

	private int order;

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}
}
