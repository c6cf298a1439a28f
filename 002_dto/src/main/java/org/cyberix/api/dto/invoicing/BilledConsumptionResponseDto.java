/*
 * Billed consumption row, serializable through its base class, with no fields.
 */
package org.cyberix.api.dto.invoicing;

import org.cyberix.api.dto.BaseEntityDto;

public class BilledConsumptionResponseDto extends BaseEntityDto {

    private static final long serialVersionUID = 1L;
}
