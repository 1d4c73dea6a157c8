package com.draradex.core.helpers;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TextHelperTest {

    @Test
    public void baanTableLosesItsCompanyNumber() {
        assertEquals("ttccom001", TextHelper.parseTableWithoutCompanyFromTableName("ttccom001100"));
        assertEquals("ttadv", TextHelper.parseTableWithoutCompanyFromTableName("ttadv100"));
    }

    @Test(expected = IllegalArgumentException.class)
    public void tableWithoutCompanyNumberIsRefused() {
        TextHelper.parseTableWithoutCompanyFromTableName("orders");
    }
}
