/*
 * Integer codes for the title, header and detail blocks, each in a plain, mid-page and last-page
 * form, plus a test for whether a block id is one of these nine main codes.
 */
package com.draradex.gen.models;

public class BlockID {
    public static final int TITLE = 1000;
    public static final int TITLEinMidPage = 1100;
    public static final int TITLEinLastPage = 1101;

    public static final int HEADER = 1001;
    public static final int HEADERinMidPage = 1011;
    public static final int HEADERinLastPage = 1021;

    public static final int DETAIL = 1002;
    public static final int DETAILinMidPage = 1012;
    public static final int DETAILinLastPage = 1022;
    
    /**
     * Returns true only for the nine codes above; any other id falls through the switch with no
     * matching case and yields false.
     */
    public static boolean isMainBlock(int blockId){
        boolean isMain = false;
        switch (blockId){
            case BlockID.TITLE:
            case BlockID.TITLEinMidPage:
            case BlockID.TITLEinLastPage:
            case BlockID.DETAIL:
            case BlockID.DETAILinMidPage:
            case BlockID.DETAILinLastPage:
            case BlockID.HEADER:
            case BlockID.HEADERinMidPage:
            case BlockID.HEADERinLastPage:
                isMain = true;
                break;
        }
        
        return isMain;
    }
}
