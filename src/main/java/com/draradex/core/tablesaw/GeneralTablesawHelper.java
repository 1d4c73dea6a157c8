package com.draradex.core.tablesaw;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import tech.tablesaw.api.ColumnType;
import tech.tablesaw.api.Row;
import tech.tablesaw.api.Table;
import tech.tablesaw.columns.Column;

public class GeneralTablesawHelper {
  
  public static String getStringFromCell(@NotNull Row currRow, int index, ColumnType columnType) {
    String retValue = "";
    if (columnType.equals(ColumnType.DOUBLE)) {
      retValue = String.valueOf(currRow.getDouble(index));
    } else if (columnType.equals(ColumnType.FLOAT)) {
      retValue = String.valueOf(currRow.getFloat(index));
    } else if (columnType.equals(ColumnType.LONG)) {
      retValue = String.valueOf(currRow.getLong(index));
    } else if (columnType.equals(ColumnType.INTEGER)) {
      retValue = String.valueOf(currRow.getInt(index));
    } else if (columnType.equals(ColumnType.SHORT)) {
      retValue = String.valueOf(currRow.getShort(index));
    } else if (columnType.equals(ColumnType.LOCAL_DATE_TIME)) {
      LocalDateTime dateTime = currRow.getDateTime(index);
      if (dateTime != null) {
        retValue = dateTime.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS"));
      }
    } else if (columnType.equals(ColumnType.BOOLEAN)) {
      Boolean bool = currRow.getBoolean(index);
      if (bool != null) {
        retValue = bool.toString().toUpperCase();
      }
    } else if (columnType.equals(ColumnType.LOCAL_DATE)) {
      LocalDate date = currRow.getDate(index);
      if (date != null) {
        retValue = date.toString();
      }
    } else if (columnType.equals(ColumnType.LOCAL_TIME)) {
      LocalTime time = currRow.getTime(index);
      if (time != null) {
        retValue = time.toString();
      }
    } else if (columnType.equals(ColumnType.INSTANT)) {
      Instant res = currRow.getInstant(index);
      if (res != null) {
        retValue = res.toString();
      }
    } else {
      retValue = currRow.getString(index);
    }
    return retValue;
  }
  
  public static List<ColumnType> getColsTypes(Table table) {
    List<ColumnType> colsTypes = new ArrayList<>();
    List<Column<?>> columns = table.columns();
    for (int ind = 0; ind < columns.size(); ind++) {
      colsTypes.add(columns.get(ind).type());
    }
    return colsTypes;
  }
}
