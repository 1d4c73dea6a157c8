/*
 * Empty shared supertype for extra objects; adds no state or behavior.
 */
package com.draradex.wizard.models.pdf.extras;

public class ExtraObjectParent {
}
