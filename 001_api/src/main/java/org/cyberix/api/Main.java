/*
 * Command-line entry point for a simulated billing: the first argument is the subscription code
 * and each later argument is one from:to period. It starts an embedded EJB container, looks up the
 * simulation bean by its global JNDI name, marshals the returned status to standard output, and
 * closes the container even on failure.
 */
package org.cyberix.api;

import java.util.ArrayList;
import java.util.List;

import javax.ejb.embeddable.EJBContainer;
import javax.xml.bind.JAXB;

import org.cyberix.api.dto.simulation.PeriodDto;
import org.cyberix.api.dto.simulation.SimulatedBillingDto;

/**
 * Boots the embedded container and prints the simulated billing of CODE from:to [from:to ...] as
 * XML.
 */
public class Main {

	public static void main(String[] args) throws Exception {
		List<PeriodDto> periods = new ArrayList<>();
		// Starts at 1 because args[0] is the code; an argument without a colon throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 1; i < args.length; i++) {
			String[] period = args[i].split(":");
			periods.add(new PeriodDto(period[0], period[1]));
		}
		EJBContainer container = EJBContainer.createEJBContainer();
		try {
			AlpiqSimulatedBillingApi api = (AlpiqSimulatedBillingApi) container.getContext().lookup("java:global/api/AlpiqSimulatedBillingApi");
			// With no arguments the code is null and the period list is empty.
			JAXB.marshal(api.getSimulatedBilling(new SimulatedBillingDto(args.length > 0 ? args[0] : null, periods)), System.out);
		} finally {
			container.close();
		}
	}
}
