/*
 * Marker type that adds nothing to AbstractResponse; implementers satisfy its callbacks unchanged.
 */
package com.elrevik.core.delegate;

import com.elrevik.core.network.AbstractResponse;

public interface TBResponse extends AbstractResponse {
}
