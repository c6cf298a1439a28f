/*
 * Outcome codes reported in the status field of BilledConsumptionActionStatus.
 */
package org.cyberix.api.dto.invoicing;

public enum BilledConsumptionStatusEnum {
	SUCCESS, NO_DATA, ERR_DATE, ERR_DATA;

}
