/*
 * Integration test that boots an embedded EJB container, writes its own subscription, simulated
 * charge and three monthly operations straight into the database over JDBC, and then calls the
 * simulated billing bean. It checks how requested periods are prorated and classified, and how bad
 * input is reported. Rows are cleared before seeding and again after all tests, so a run aborted
 * midway does not leave duplicates for the next run.
 */
package org.cyberix.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.ejb.embeddable.EJBContainer;

import org.cyberix.api.dto.simulation.PeriodDto;
import org.cyberix.api.dto.simulation.SimulatedBillingActionStatus;
import org.cyberix.api.dto.simulation.SimulatedBillingDto;
import org.cyberix.api.dto.simulation.SimulatedBillingResponseDto;
import org.cyberix.api.dto.simulation.SimulatedBillingStatusEnum;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class AlpiqSimulatedBillingApiTest {

	/**
	 * Test-only codes, so the cleanup deletes nothing but this test's rows.
	 */
	private static final String CODE = "TEST-SIM-SUB";
	private static final String CHARGE = "TEST-SIM-CHARGE";

	private static EJBContainer container;
	private static AlpiqSimulatedBillingApi api;

	@BeforeAll
	static void boot() throws Exception {
		container = EJBContainer.createEJBContainer();
		// Same JNDI name that Main uses.
		api = (AlpiqSimulatedBillingApi) container.getContext().lookup("java:global/api/AlpiqSimulatedBillingApi");
		removeRows();
		// The subscription date of 2024-01-01 places the December operation below before it.
		update("insert into billing_subscription (code, subscription_date) values (?, '2024-01-01')", CODE);
		update("insert into ct_simulated_charges (charge_code, simulated, simulation_quantity, simulation_amount) values (?, true, true, true)", CHARGE);
		String operation = "insert into ct_simulated_operation (subscription, code, start_date, end_date, quantity, amount_with_tax, amount_without_tax) values (?, ?, cast(? as timestamp), cast(? as timestamp), cast(? as numeric), cast(? as numeric), cast(? as numeric))";
		// Each operation has quantity equal to its day count, amount with tax twice that and
		// amount without tax equal to it, so a prorated share is easy to check by hand.
		update(operation, CODE, CHARGE, "2023-12-01", "2023-12-31", "31", "62", "31");
		update(operation, CODE, CHARGE, "2024-01-01", "2024-01-31", "31", "62", "31");
		update(operation, CODE, CHARGE, "2024-02-01", "2024-02-29", "29", "58", "29");
	}

	@AfterAll
	static void close() throws Exception {
		removeRows();
		container.close();
	}

	private static void removeRows() throws Exception {
		// Deletes in reverse of the insert order: operations, then the charge, then the
		// subscription.
		update("delete from ct_simulated_operation where subscription = ?", CODE);
		update("delete from ct_simulated_charges where charge_code = ?", CHARGE);
		update("delete from billing_subscription where code = ?", CODE);
	}

	private static void update(String sql, String... values) throws Exception {
		// the data source's own settings (resources.xml)
		try (Connection connection = DriverManager.getConnection(System.getProperty("billingDS.JdbcUrl", "jdbc:postgresql://localhost:5432/test"), "postgres", ""); PreparedStatement statement = connection.prepareStatement(sql)) {
			for (int i = 0; i < values.length; i++) {
				// Every parameter is bound as text, which is why the insert statements cast dates
				// and numbers in SQL.
				statement.setString(i + 1, values[i]);
			}
			statement.executeUpdate();
		}
	}

	/**
	 * Each argument is a from:to pair split on the colon.
	 */
	private static SimulatedBillingActionStatus simulate(String code, String... periods) {
		List<PeriodDto> list = new ArrayList<>();
		for (String period : periods) {
			String[] dates = period.split(":");
			list.add(new PeriodDto(dates[0], dates[1]));
		}
		return api.getSimulatedBilling(new SimulatedBillingDto(code, list));
	}

	/**
	 * Compares the BigDecimal amounts as doubles within 1e-9, so a scale difference such as 15
	 * against 15.00 does not fail.
	 */
	private static void assertRow(SimulatedBillingResponseDto row, long periodId, String status, double quantity, double withTax, double withoutTax, String min, String max) {
		assertEquals(periodId, row.getPeriodId());
		assertEquals(status, row.getStatus());
		assertEquals(quantity, row.getQuantity().doubleValue(), 1e-9);
		assertEquals(withTax, row.getAmountWithTax().doubleValue(), 1e-9);
		assertEquals(withoutTax, row.getAmountWithoutTax().doubleValue(), 1e-9);
		assertEquals(min, row.getMinSimulatedOpeartionDate());
		assertEquals(max, row.getMaxSimulatedOpeartionDate());
	}

	@Test
	void proratesEachPeriodAndTellsItsStatus() {
		// Seven periods, with 2024-01-01:2024-01-15 given twice; the expectations below show six
		// rows numbered by start date, not by request order.
		SimulatedBillingActionStatus result = simulate(CODE, "2024-01-16:2024-01-31", "2024-01-01:2024-01-15", "2024-03-01:2024-03-31", "2024-02-01:2024-02-29",
				"2024-01-10:2024-01-20", "2023-12-01:2023-12-31", "2024-01-01:2024-01-15");

		assertEquals(SimulatedBillingStatusEnum.SUCCESS, result.getStatus());
		List<SimulatedBillingResponseDto> rows = result.getData();
		// Sorting by period id lets the assertions index rows whatever order the bean returns.
		rows.sort(Comparator.comparing(SimulatedBillingResponseDto::getPeriodId));
		assertEquals(6, rows.size());
		// December, before the subscription date, is ERR_DATE yet still carries the full operation
		// amounts.
		assertRow(rows.get(0), 1, "ERR_DATE", 31, 62, 31, "2023-12-01", "2023-12-31");
		// January prorated over 31 days: 15 days give 15/31 of 31 = 15, with tax 30 and without
		// tax 15; the min and max dates are the operation's own range.
		assertRow(rows.get(1), 2, "PARTIAL_DATA", 15, 30, 15, "2024-01-01", "2024-01-31");
		// 2024-01-10 to 2024-01-20 counts both ends, 11 days, giving 11, 22 and 11.
		assertRow(rows.get(2), 3, "PARTIAL_DATA", 11, 22, 11, "2024-01-01", "2024-01-31");
		assertRow(rows.get(3), 4, "PARTIAL_DATA", 16, 32, 16, "2024-01-01", "2024-01-31");
		// February is covered entirely by its operation, so nothing is prorated.
		assertRow(rows.get(4), 5, "ALL_DATA", 29, 58, 29, "2024-02-01", "2024-02-29");
		// March has no operation, so it gets zero amounts and null dates.
		assertRow(rows.get(5), 6, "NO_DATA", 0, 0, 0, null, null);
	}

	@Test
	void failsOnMissingOrWrongInput() {
		// A blank code counts as missing, not as an unknown code.
		SimulatedBillingActionStatus blank = simulate(" ", "2024-01-01:2024-01-31");
		assertEquals(SimulatedBillingStatusEnum.FAILED, blank.getStatus());
		assertEquals("Missing Parameter SubscriptionCode", blank.getMessage());

		SimulatedBillingActionStatus unknown = simulate("TEST-SIM-UNKNOWN", "2024-01-01:2024-01-31");
		assertEquals(SimulatedBillingStatusEnum.FAILED, unknown.getStatus());
		assertEquals("No subscription found with code TEST-SIM-UNKNOWN", unknown.getMessage());

		SimulatedBillingActionStatus noPeriods = api.getSimulatedBilling(new SimulatedBillingDto(CODE, Collections.emptyList()));
		assertEquals(SimulatedBillingStatusEnum.FAILED, noPeriods.getStatus());
		assertEquals("Missing Parameter periods", noPeriods.getMessage());

		// A null request is not treated as a failure: the status is SUCCESS and the message is
		// NO_DATA.
		SimulatedBillingActionStatus noRequest = api.getSimulatedBilling(null);
		assertEquals(SimulatedBillingStatusEnum.SUCCESS, noRequest.getStatus());
		assertEquals("NO_DATA", noRequest.getMessage());

		// An impossible month and day fail the call as a whole and return no rows.
		SimulatedBillingActionStatus badDate = simulate(CODE, "2024-13-45:2024-01-31");
		assertEquals(SimulatedBillingStatusEnum.FAILED, badDate.getStatus());
		assertTrue(badDate.getMessage() != null && !badDate.getMessage().isEmpty());
		assertTrue(badDate.getData().isEmpty());
	}
}
