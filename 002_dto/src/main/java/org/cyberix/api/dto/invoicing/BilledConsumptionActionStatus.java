/*
 * Wraps the result of a billed-consumption action for XML: an outcome code, a free-text message
 * and a list of response records. JAXB binds these straight from the fields rather than through
 * the accessors.
 */
package org.cyberix.api.dto.invoicing;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class BilledConsumptionActionStatus {
	private BilledConsumptionStatusEnum status;
	private String message;

	/**
	 * Starts empty, so records can be added at once; setData replaces the list with the caller's
	 * list, even a null one.
	 */
	private List<BilledConsumptionResponseDto> data = new ArrayList<>();

	public BilledConsumptionActionStatus() {
	}

	public BilledConsumptionActionStatus(BilledConsumptionStatusEnum status, String message) {
		this.status = status;
		this.message = message;
	}

	public List<BilledConsumptionResponseDto> getData() {
		return data;
	}

	public void setData(List<BilledConsumptionResponseDto> data) {
		this.data = data;
	}

	public BilledConsumptionStatusEnum getStatus() {
		return status;
	}

	public void setStatus(BilledConsumptionStatusEnum status) {
		this.status = status;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

}
