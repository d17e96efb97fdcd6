package com.quadarix.core;

/**
 * An image that the image provider hands back to the polygon renderer through {@link MPImageCallback}.
 */
public interface MPImageObject {
}
