package models.wizard;

import com.draradex.wizard.models.patterns.Pattern;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * What conv detected in a report (its pattern file): the header lines and the patterns found.
 */
@Getter
@Setter
public class ConvOutputModel {
    private ConvOutputHeader header = new ConvOutputHeader();
    private List<Pattern> patterns = new ArrayList<>();
}
