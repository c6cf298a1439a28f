/*
 * Stateless bean that looks subscriptions up by code through its container-injected entity manager
 * and exposes that manager to callers.
 */
package org.cyberix.service.billing.impl;

import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.cyberix.model.billing.Subscription;

@Stateless
public class SubscriptionService {

	@PersistenceContext
	private EntityManager entityManager;

	/**
	 * Returns the subscription with this code, or null when there is none.
	 */
	public Subscription findByCode(String code) {
		// Reading the result list instead of calling getSingleResult gives null on no match rather
		// than an exception; with duplicate codes, the first row returned wins.
		return entityManager.createQuery("select s from Subscription s where s.code = :code", Subscription.class)
				.setParameter("code", code).getResultList().stream().findFirst().orElse(null);
	}

	public EntityManager getEntityManager() {
		return entityManager;
	}
}
