/*
 * Serializable root for the data transfer objects in this package tree.
 */
package org.cyberix.api.dto;

import java.io.Serializable;

public abstract class BaseEntityDto implements Serializable {

    private static final long serialVersionUID = 1L;
}
