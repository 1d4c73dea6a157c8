package com.draradex.noms.inmemdb;

/**
 * A column of an in-memory table: position, name, width and type (null: text).
 */
public class InMemoryColumn {

	private int index;
	private String name;
	private int size;
	private FieldDataType datatype;

	public InMemoryColumn(int index, String name, int size) {
		this.index = index;
		this.name = name;
		this.size = size;
	}

	public String getName() {
		return name;
	}

	public int getSize() {
		return size;
	}

	public FieldDataType getDatatype() {
		return datatype;
	}
}
