/*
 * Wraps the result of a simulated-billing run for XML, in the same shape as the billed-consumption
 * status: a SUCCESS or FAILED code, a message and the simulated response records. JAXB binds these
 * straight from the fields.
 */
package org.cyberix.api.dto.simulation;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class SimulatedBillingActionStatus {
    private SimulatedBillingStatusEnum status;
    private String message;

    /**
     * Empty by default, so getData returns a usable list until setData stores something else,
     * including null.
     */
    private List<SimulatedBillingResponseDto> data = new ArrayList<>();

    public SimulatedBillingActionStatus() {
    }

    /**
     * Leaves data as the empty list, so callers add records afterwards.
     */
    public SimulatedBillingActionStatus(SimulatedBillingStatusEnum status, String message) {
        super();
        this.status = status;
        this.message = message;
    }

    public SimulatedBillingStatusEnum getStatus() {
        return status;
    }

    public void setStatus(SimulatedBillingStatusEnum status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<SimulatedBillingResponseDto> getData() {
        return data;
    }

    public void setData(List<SimulatedBillingResponseDto> data) {
        this.data = data;
    }
}
