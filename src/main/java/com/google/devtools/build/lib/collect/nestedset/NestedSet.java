package com.google.devtools.build.lib.collect.nestedset;

import com.google.common.collect.ImmutableList;

/**
 * A set of items that actions share, in their order.
 */
public record NestedSet<E>(ImmutableList<E> elements) {
}
