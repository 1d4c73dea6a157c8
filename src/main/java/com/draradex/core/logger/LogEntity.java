package com.draradex.core.logger;

import lombok.Builder;
import lombok.Value;

/**
 * Key of a per-object file logger: the logger name and the file it writes to.
 */
@Value
@Builder
public class LogEntity {
    String name;
    String filePath;
}
