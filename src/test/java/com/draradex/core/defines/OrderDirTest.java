package com.draradex.core.defines;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class OrderDirTest {

    /** Callers concatenate either the value or the enum itself into ORDER BY clauses. */
    @Test
    public void bothFormsAreTheSqlKeyword() {
        assertEquals("name asc", "name " + OrderDir.ASC);
        assertEquals("name desc", "name " + OrderDir.DESC.getValue());
        assertEquals(OrderDir.DESC.getValue(), OrderDir.DESC.toString());
    }
}
