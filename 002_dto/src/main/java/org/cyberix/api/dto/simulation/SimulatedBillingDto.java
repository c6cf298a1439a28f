/*
 * Request for a simulated billing: a subscription code and the periods to price. The constructor
 * keeps the caller's list reference itself rather than a copy.
 */
package org.cyberix.api.dto.simulation;

import java.util.List;

public class SimulatedBillingDto {

    private String subscriptionCode;
    private List<PeriodDto> periods;

    public SimulatedBillingDto(String subscriptionCode, List<PeriodDto> periods) {
        this.subscriptionCode = subscriptionCode;
        this.periods = periods;
    }

    public String getSubscriptionCode() {
        return subscriptionCode;
    }

    public List<PeriodDto> getPeriods() {
        return periods;
    }
}
