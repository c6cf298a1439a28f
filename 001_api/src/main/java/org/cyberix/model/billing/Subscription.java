/*
 * JPA entity mapped to billing_subscription, keyed by id and searched by code.
 */
package org.cyberix.model.billing;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "billing_subscription")
public class Subscription {

	@Id
	private Long id;

	private String code;
}
