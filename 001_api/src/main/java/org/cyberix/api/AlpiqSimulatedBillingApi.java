/*
 * Runs a simulated-billing report for one subscription over caller-supplied date periods and maps
 * the rows into response DTOs. getSimulatedBilling validates the request, asks buildNativeQuery
 * for SQL containing one named parameter pair per period, binds the subscription code and each
 * period's bounds by list index, then converts every result row. The SQL turns the periods into a
 * numbered derived table, left-joins the subscription's simulated operations that overlap each
 * period, prorates their quantity and amounts by overlapping days, and labels each period with a
 * coverage status.
 */
package org.cyberix.api;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.ejb.Stateless;
import javax.inject.Inject;
import javax.persistence.EntityManager;
import javax.persistence.Query;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.cyberix.api.dto.simulation.PeriodDto;
import org.cyberix.api.dto.simulation.SimulatedBillingActionStatus;
import org.cyberix.api.dto.simulation.SimulatedBillingDto;
import org.cyberix.api.dto.simulation.SimulatedBillingResponseDto;
import org.cyberix.api.dto.simulation.SimulatedBillingStatusEnum;
import org.cyberix.model.billing.Subscription;
import org.cyberix.service.billing.impl.SubscriptionService;

@Stateless
public class AlpiqSimulatedBillingApi extends BaseApi {

	/**
	 * Each sum prorates an operation by the share of its inclusive day span that falls inside the
	 * period, and only when its charge enables quantity or amount simulation. Otherwise it
	 * contributes 0. For example, an operation from Jan 1 to Jan 10 with quantity 10, against a
	 * period starting Jan 5, takes the first branch: 10 * (5 + 1) / (9 + 1) = 6. Status is checked
	 * in order: NO_DATA when no operation matched, ERR_DATE when the period starts before the
	 * subscription date, ALL_DATA when the operations' min start and max end equal the period
	 * bounds, otherwise PARTIAL_DATA.
	 */
	private static final String SIMULATED_BILLING_QUERY_PART_0 = "select "
			+ "periods.period_id as id_periode, "
			+ "date(min(so.start_date)) as date_debut, "
			+ "date(max(so.end_date)) as date_fin, "
			+ "sum( "
			+ "case "
			+ "when sc.simulation_quantity and date(so.start_date) < date(periods.date_debut) and date(so.end_date) <= date(periods.date_fin) then so.quantity * (date_part('day', so.end_date - periods.date_debut) + 1) / (date_part('day', so.end_date - so.start_date) + 1) "
			+ "when sc.simulation_quantity and date(so.start_date) >= date(periods.date_debut) and date(so.end_date) <= date(periods.date_fin) then so.quantity "
			+ "when sc.simulation_quantity and date(so.start_date) >= date(periods.date_debut) and date(so.end_date) > date(periods.date_fin) then so.quantity * (date_part('day', periods.date_fin - so.start_date) + 1) / (date_part('day', so.end_date - so.start_date) + 1) "
			+ "when sc.simulation_quantity and date(so.start_date) < date(periods.date_debut) and date(so.end_date) > date(periods.date_fin) then so.quantity * (date_part('day', periods.date_fin - cast(periods.date_debut as timestamp)) + 1) / (date_part('day', so.end_date - so.start_date) + 1) "
			+ "else 0 "
			+ "end "
			+ ") as quantite, "
			+ "sum( "
			+ "case "
			+ "when sc.simulation_amount and date(so.start_date) < date(periods.date_debut) and date(so.end_date) <= date(periods.date_fin) then so.amount_with_tax * (date_part('day', so.end_date - periods.date_debut) + 1) / (date_part('day', so.end_date - so.start_date) + 1) "
			+ "when sc.simulation_amount and date(so.start_date) >= date(periods.date_debut) and date(so.end_date) <= date(periods.date_fin) then amount_with_tax "
			+ "when sc.simulation_amount and date(so.start_date) >= date(periods.date_debut) and date(so.end_date) > date(periods.date_fin) then so.amount_with_tax * (date_part('day', periods.date_fin - so.start_date) + 1) / (date_part('day', so.end_date - so.start_date) + 1) "
			+ "when sc.simulation_amount and date(so.start_date) < date(periods.date_debut) and date(so.end_date) > date(periods.date_fin) then so.amount_with_tax * (date_part('day', periods.date_fin - cast(periods.date_debut as timestamp)) + 1) / (date_part('day', so.end_date - so.start_date) + 1) "
			+ "else 0 "
			+ "end "
			+ ") as montant_ttc, "
			+ "sum( "
			+ "case "
			+ "when sc.simulation_amount and date(so.start_date) < date(periods.date_debut) and date(so.end_date) <= date(periods.date_fin) then so.amount_without_tax * (date_part('day', so.end_date - periods.date_debut) + 1) / (date_part('day', so.end_date - so.start_date) + 1) "
			+ "when sc.simulation_amount and date(so.start_date) >= date(periods.date_debut) and date(so.end_date) <= date(periods.date_fin) then amount_without_tax "
			+ "when sc.simulation_amount and date(so.start_date) >= date(periods.date_debut) and date(so.end_date) > date(periods.date_fin) then so.amount_without_tax * (date_part('day', periods.date_fin - so.start_date) + 1) / (date_part('day', so.end_date - so.start_date) + 1) "
			+ "when sc.simulation_amount and date(so.start_date) < date(periods.date_debut) and date(so.end_date) > date(periods.date_fin) then so.amount_without_tax * (date_part('day', periods.date_fin - cast(periods.date_debut as timestamp)) + 1) / (date_part('day', so.end_date - so.start_date) + 1) "
			+ "else 0 "
			+ "end "
			+ ") as montant_ht, "
			+ "case "
			+ "when min(so.start_date) is null then 'NO_DATA' "
			+ "when date(periods.date_debut) < date(sub.subscription_date) then 'ERR_DATE' "
			+ "when date(periods.date_debut) = min(so.start_date) and date(periods.date_fin) = max(so.end_date) then 'ALL_DATA' "
			+ "else 'PARTIAL_DATA' "
			+ "end as statut "
			+ "from ( "
			+ "select row_number() over( order by period.date_debut) as period_id, "
			+ "date(period.date_debut) as date_debut, "
			+ "date(period.date_fin) as date_fin "
			+ "from (";
	/**
	 * The fromP and toP tokens are replaced per period with indexed named parameters. Their bound
	 * values are parsed as text with the given pattern.
	 */
	private static String SIMULATED_BILLING_QUERY_PART_1 = " select to_timestamp(fromP, 'yyyy-MM-dd') as date_debut, to_timestamp(toP, 'yyyy-MM-dd') as date_fin";
	/**
	 * Periods are the left side of the join, so a period with no matching operation still produces
	 * a row. Its sums come out 0 and its status is NO_DATA.
	 */
	private static final String SIMULATED_BILLING_QUERY_PART_2 = " ) as period "
			+ ") as periods left join ct_simulated_operation so on (so.subscription = ";
	/**
	 * An operation matches a period when its date range overlaps the period at all. An operation
	 * whose charge has no simulated row still counts toward the min and max dates and the status,
	 * but adds nothing to the sums.
	 */
	private static String SIMULATED_BILLING_QUERY_PART_3 = ":subscriptionCode and date(so.start_date) <= date(periods.date_fin) and date(so.end_date) >= date(periods.date_debut)) "
			+ "left join ct_simulated_charges sc on (so.code = sc.charge_code and sc.simulated) "
			+ "left join billing_subscription sub on so.subscription = sub.code "
			+ "group by periods.period_id, "
			+ "periods.date_debut, "
			+ "periods.date_fin, "
			+ "sub.subscription_date";

	@Inject
	private SubscriptionService subscriptionService;

	/**
	 * A blank code, an unknown subscription or an empty period list returns FAILED with a message,
	 * and any exception is logged and returned as FAILED. A null request, or a query with no rows,
	 * falls through to SUCCESS with message NO_DATA and no data list.
	 */
	public SimulatedBillingActionStatus getSimulatedBilling(SimulatedBillingDto simulatedBillingDto) {
		try {
			if (simulatedBillingDto != null) {
				final String subscriptionCode = simulatedBillingDto.getSubscriptionCode();
				if (StringUtils.isBlank(subscriptionCode)) {
					return new SimulatedBillingActionStatus(SimulatedBillingStatusEnum.FAILED, "Missing Parameter SubscriptionCode");
				}

				final Subscription subscription = subscriptionService.findByCode(subscriptionCode);
				if (subscription != null) {

					List<PeriodDto> periods = simulatedBillingDto.getPeriods();

					if (CollectionUtils.isEmpty(periods)) {
						return new SimulatedBillingActionStatus(SimulatedBillingStatusEnum.FAILED, "Missing Parameter periods");
					}

					String query = buildNativeQuery(subscriptionCode, periods);
					EntityManager entityManager = subscriptionService.getEntityManager();

					Query nativeQuery = entityManager.createNativeQuery(query);
					nativeQuery.setParameter("subscriptionCode", subscriptionCode);
					// The indices must match those buildNativeQuery used while walking the same
					// list, so from0 and to0 belong to the first period, and so on.
					for (int i = 0; i < periods.size(); i++) {
						PeriodDto period = periods.get(i);
						nativeQuery.setParameter("from" + i, period.getFrom());
						nativeQuery.setParameter("to" + i, period.getTo());
					}

					final List<Object[]> resultList = nativeQuery.getResultList();

					if (CollectionUtils.isNotEmpty(resultList)) {
						List<SimulatedBillingResponseDto> data = new ArrayList<>();
						for (Object[] line : resultList) {
							// The column order follows the select list. row_number arrives as
							// BigInteger and the prorated sums as Double. Missing sums become zero
							// and a missing status becomes N/A.
							Long periodId = line[0] != null ? ((BigInteger) line[0]).longValue() : null;
							Date minDate = (Date) line[1];
							Date maxDate = (Date) line[2];
							BigDecimal quantity = line[3] != null ? BigDecimal.valueOf((Double) line[3]) : BigDecimal.ZERO;
							BigDecimal montantTtc = line[4] != null ? BigDecimal.valueOf((Double) line[4]) : BigDecimal.ZERO;
							BigDecimal montantHt = line[5] != null ? BigDecimal.valueOf((Double) line[5]) : BigDecimal.ZERO;
							String status = line[6] != null ? (String) line[6] : "N/A";

							data.add(new SimulatedBillingResponseDto(periodId, minDate, maxDate, quantity, montantTtc, montantHt, status));
						}

						SimulatedBillingActionStatus simulatedBillingActionStatus = new SimulatedBillingActionStatus(SimulatedBillingStatusEnum.SUCCESS, "");
						simulatedBillingActionStatus.setData(data);
						return simulatedBillingActionStatus;
					}

				} else {
					return new SimulatedBillingActionStatus(SimulatedBillingStatusEnum.FAILED, "No subscription found with code " + subscriptionCode);
				}
			}
		} catch (Exception e) {
			log.error(e.getLocalizedMessage(), e);
			return new SimulatedBillingActionStatus(SimulatedBillingStatusEnum.FAILED, e.getLocalizedMessage());
		}
		// Reached only when the request is null or the result list is empty.
		return new SimulatedBillingActionStatus(SimulatedBillingStatusEnum.SUCCESS, "NO_DATA");
	}

	/**
	 * Assembles the SQL as prefix, then one select per period joined by union, then the join and
	 * grouping tail. The final string is logged at info level before it is returned.
	 */
	private String buildNativeQuery(String subscriptionCode, List<PeriodDto> periods) {
		StringBuilder queryBuilder = new StringBuilder(SIMULATED_BILLING_QUERY_PART_0);
		boolean firstTime = true;
		int index = 0;
		for (PeriodDto p : periods) {
			if (!firstTime) {
				// union drops identical rows, so two periods with the same bounds yield a single
				// output row. Rows are numbered by start date, not by their position in the list.
				queryBuilder.append(" union ");
			}
			String periodQuery = SIMULATED_BILLING_QUERY_PART_1;
			// each period gets its own pair of named parameters
			periodQuery = periodQuery.replace("fromP", ":from" + index);
			periodQuery = periodQuery.replace("toP", ":to" + index);
			queryBuilder.append(periodQuery);
			firstTime = false;
			index++;
		}
		queryBuilder.append(SIMULATED_BILLING_QUERY_PART_2);
		queryBuilder.append(SIMULATED_BILLING_QUERY_PART_3);

		String query = queryBuilder.toString();
		log.info("final query {}", query);

		return query;
	}
}
