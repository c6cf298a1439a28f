package org.cyberix.api.dto.simulation;

/**
 * One requested period; from and to are yyyy-MM-dd text.
 */
public class PeriodDto {

    private String from;
    private String to;

    public PeriodDto(String from, String to) {
        this.from = from;
        this.to = to;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }
}
