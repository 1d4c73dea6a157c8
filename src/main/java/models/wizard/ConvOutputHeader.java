package models.wizard;

import lombok.Getter;
import lombok.Setter;

/**
 * The first and last header line conv found.
 */
@Getter
@Setter
public class ConvOutputHeader {
    private int from;
    private int to;
}
