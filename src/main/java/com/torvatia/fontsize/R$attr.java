/*
 * Empty holder for attribute resource ids; none are declared.
 */
package com.torvatia.fontsize;

public final class R$attr {
}
