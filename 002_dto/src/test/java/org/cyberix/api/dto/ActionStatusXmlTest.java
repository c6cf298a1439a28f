/*
 * Unit tests that write the two action status types to XML with JAXB and read them back, checking
 * that the status, message and data rows survive. A third test builds response rows from many
 * threads at once and checks that each row keeps the date it was built with, which would fail if
 * date formatting shared state between threads.
 */
package org.cyberix.api.dto;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.StringReader;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.xml.bind.JAXB;

import org.cyberix.api.dto.invoicing.BilledConsumptionActionStatus;
import org.cyberix.api.dto.invoicing.BilledConsumptionResponseDto;
import org.cyberix.api.dto.invoicing.BilledConsumptionStatusEnum;
import org.cyberix.api.dto.simulation.SimulatedBillingActionStatus;
import org.cyberix.api.dto.simulation.SimulatedBillingResponseDto;
import org.cyberix.api.dto.simulation.SimulatedBillingStatusEnum;
import org.junit.jupiter.api.Test;

class ActionStatusXmlTest {

    /**
     * Marshals to an in-memory string and unmarshals into the object's runtime class; the cast is
     * unchecked because getClass returns a wildcard type.
     */
    private static <T> T roundTrip(T status) {
        StringWriter xml = new StringWriter();
        JAXB.marshal(status, xml);
        @SuppressWarnings("unchecked")
        T read = (T) JAXB.unmarshal(new StringReader(xml.toString()), status.getClass());
        return read;
    }

    @Test
    void simulatedBillingStatusReadsBackWithItsRows() {
        SimulatedBillingActionStatus status = new SimulatedBillingActionStatus(SimulatedBillingStatusEnum.SUCCESS, "done");
        // The row takes SQL dates, but its getters are expected to give them back as yyyy-MM-dd
        // text.
        status.getData().add(new SimulatedBillingResponseDto(2L, Date.valueOf("2024-01-01"), Date.valueOf("2024-01-31"), new BigDecimal("15.5"),
                new BigDecimal("30"), new BigDecimal("25"), "PARTIAL_DATA"));

        SimulatedBillingActionStatus read = roundTrip(status);

        assertEquals(SimulatedBillingStatusEnum.SUCCESS, read.getStatus());
        assertEquals("done", read.getMessage());
        assertEquals(1, read.getData().size());
        SimulatedBillingResponseDto row = read.getData().get(0);
        assertEquals(2L, row.getPeriodId());
        assertEquals("2024-01-01", row.getMinSimulatedOpeartionDate());
        assertEquals("2024-01-31", row.getMaxSimulatedOpeartionDate());
        // BigDecimal equals compares scale too, so 15.5 must come back unchanged and not as 15.50.
        assertEquals(new BigDecimal("15.5"), row.getQuantity());
        assertEquals(new BigDecimal("30"), row.getAmountWithTax());
        assertEquals(new BigDecimal("25"), row.getAmountWithoutTax());
        assertEquals("PARTIAL_DATA", row.getStatus());
    }

    @Test
    void billedConsumptionStatusReadsBackWithItsRows() {
        BilledConsumptionActionStatus status = new BilledConsumptionActionStatus(BilledConsumptionStatusEnum.ERR_DATE, "late");
        status.getData().add(new BilledConsumptionResponseDto());

        BilledConsumptionActionStatus read = roundTrip(status);

        assertEquals(BilledConsumptionStatusEnum.ERR_DATE, read.getStatus());
        assertEquals("late", read.getMessage());
        assertEquals(1, read.getData().size());
    }

    @Test
    void responseDatesStayRightWhenBuiltConcurrently() throws Exception {
        ExecutorService pool = Executors.newFixedThreadPool(4);
        try {
            List<Future<String>> rows = new ArrayList<>();
            // Eight tasks share four threads; two-digit days keep each built string equal to its
            // date text.
            for (int day = 10; day < 18; day++) {
                String date = "2024-03-" + day;
                rows.add(pool.submit(() -> {
                    // Each task returns the first wrongly formatted date it sees, or its own date
                    // when all 20000 matched.
                    for (int i = 0; i < 20000; i++) {
                        String built = new SimulatedBillingResponseDto(1L, Date.valueOf(date), null, null, null, null, null).getMinSimulatedOpeartionDate();
                        if (!date.equals(built)) {
                            return built;
                        }
                    }
                    return date;
                }));
            }
            for (int day = 10; day < 18; day++) {
                // Task day - 10 was submitted for day, so each result is compared with the date it
                // was given.
                assertEquals("2024-03-" + day, rows.get(day - 10).get());
            }
        } finally {
            pool.shutdown();
        }
    }
}
