/*
 * Holds one row of a simulated-billing result: a period id, the earliest and latest simulated
 * operation dates, a quantity, amounts with and without tax, and a status text. The full
 * constructor turns both dates into yyyy-MM-dd text through the per-instance formatter. The
 * setters and the no-argument constructor store whatever they are given.
 */
package org.cyberix.api.dto.simulation;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.cyberix.api.dto.BaseEntityDto;

public class SimulatedBillingResponseDto extends BaseEntityDto {

    private static final long serialVersionUID = 1L;

    /**
     * Each instance has its own formatter, as SimpleDateFormat is not thread-safe; it uses the JVM
     * default time zone and drops the time of day.
     */
    private final transient SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

    private Long periodId;
    /**
     * Holds a four-digit year, month and day joined by hyphens when the full constructor sets it,
     * or null when no date was passed in.
     */
    private String minSimulatedOpeartionDate;
    private String maxSimulatedOpeartionDate;
    private BigDecimal quantity;
    private BigDecimal amountWithTax;
    private BigDecimal amountWithoutTax;
    /**
     * Holds free text, not one of the enum codes used by SimulatedBillingActionStatus.
     */
    private String status;

    public SimulatedBillingResponseDto() {
    }

    /**
     * Field initializers run before this body, so sdf is already built here. A null date stays
     * null instead of being formatted. Quantity and amounts keep the caller's BigDecimal objects.
     */
    public SimulatedBillingResponseDto(Long periodId, Date minSimulatedOpeartionDate, Date maxSimulatedOpeartionDate, BigDecimal quantity, BigDecimal amountWithTax,
            BigDecimal amountWithoutTax, String status) {
        super();
        this.periodId = periodId;
        this.minSimulatedOpeartionDate = (minSimulatedOpeartionDate != null ? sdf.format(minSimulatedOpeartionDate) : null);
        this.maxSimulatedOpeartionDate = (maxSimulatedOpeartionDate != null ? sdf.format(maxSimulatedOpeartionDate) : null);
        this.quantity = quantity;
        this.amountWithTax = amountWithTax;
        this.amountWithoutTax = amountWithoutTax;
        this.status = status;
    }

    public Long getPeriodId() {
        return periodId;
    }

    public void setPeriodId(Long periodId) {
        this.periodId = periodId;
    }

    public String getMinSimulatedOpeartionDate() {
        return minSimulatedOpeartionDate;
    }

    /**
     * Stores the text unchecked; nothing here makes it follow the pattern the constructor
     * produces.
     */
    public void setMinSimulatedOpeartionDate(String minSimulatedOpeartionDate) {
        this.minSimulatedOpeartionDate = minSimulatedOpeartionDate;
    }

    public String getMaxSimulatedOpeartionDate() {
        return maxSimulatedOpeartionDate;
    }

    public void setMaxSimulatedOpeartionDate(String maxSimulatedOpeartionDate) {
        this.maxSimulatedOpeartionDate = maxSimulatedOpeartionDate;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    public BigDecimal getAmountWithTax() {
        return amountWithTax;
    }

    public void setAmountWithTax(BigDecimal amountWithTax) {
        this.amountWithTax = amountWithTax;
    }

    public BigDecimal getAmountWithoutTax() {
        return amountWithoutTax;
    }

    public void setAmountWithoutTax(BigDecimal amountWithoutTax) {
        this.amountWithoutTax = amountWithoutTax;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
