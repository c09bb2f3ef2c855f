/*
 * Empty interface that declares no methods, so implementing it adds no behaviour.
 */
package com.ralrarex.modules.base;

public interface FragmentModule {
}
