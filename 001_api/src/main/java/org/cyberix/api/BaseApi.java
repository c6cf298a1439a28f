/*
 * Base class whose subclasses each get a logger named after their concrete class.
 */
package org.cyberix.api;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseApi {

	protected final Logger log = LoggerFactory.getLogger(getClass());
}
