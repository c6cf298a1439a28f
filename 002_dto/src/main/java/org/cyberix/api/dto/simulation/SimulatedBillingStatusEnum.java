/*
 * Lists the two outcome codes that SimulatedBillingActionStatus can report.
 */
package org.cyberix.api.dto.simulation;

public enum SimulatedBillingStatusEnum {
    SUCCESS, FAILED
}
