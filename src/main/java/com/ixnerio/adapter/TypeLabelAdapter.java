/*
 * Declares an empty adapter class with no members or behaviour.
 */
package com.ixnerio.adapter;

public class TypeLabelAdapter {
}
