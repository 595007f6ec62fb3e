package com.ixnerio.utils;

/**
 * The template screens only declare a field of this type; images themselves are loaded with
 * ImageLoaderUtils.
 */
public class ImageFetcher {
}
