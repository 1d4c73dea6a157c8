/*
 * One converted page: its number and the block list that Jackson reads and writes as repeated
 * block elements. sortBlocks reorders that list in place with ConvBlock.compareTo, moving title,
 * main header and detail blocks first.
 */
package com.draradex.gen.models;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ConvPage {
    
    private int number;
    private List<ConvBlock> block;

    public ConvPage() {
        setBlock(new ArrayList<>());
    } 
    
    public void sortBlocks() {
        Collections.sort(block);
    }
    
    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    @JacksonXmlElementWrapper(useWrapping = false)
    public List<ConvBlock> getBlock() {
        return block;
    }

    public void setBlock(List<ConvBlock> block) {
        this.block = block;
    }
    
}
