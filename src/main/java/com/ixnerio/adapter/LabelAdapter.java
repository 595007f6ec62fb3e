/*
 * Declares an empty class with no fields or methods.
 */
package com.ixnerio.adapter;

public class LabelAdapter{
}
