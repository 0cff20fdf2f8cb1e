// Stand-in for Crashlytics' ImmutableList: a fixed list built from its items.
package com.google.firebase.crashlytics.internal.model;

import java.util.AbstractList;
import java.util.Arrays;
import java.util.List;
import java.util.RandomAccess;

public final class ImmutableList<E> extends AbstractList<E> implements RandomAccess {
    private final List<E> items;

    private ImmutableList(List<E> items) {
        this.items = items;
    }

    @SafeVarargs
    public static <E> ImmutableList<E> from(E... items) {
        return new ImmutableList<>(Arrays.asList(items.clone()));
    }

    @Override
    public E get(int index) {
        return items.get(index);
    }

    @Override
    public int size() {
        return items.size();
    }
}
