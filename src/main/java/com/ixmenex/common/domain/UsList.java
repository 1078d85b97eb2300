package com.ixmenex.common.domain;

import com.ixmenex.common.dialog.Action;
import com.ixmenex.common.dialog.Function;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * ArrayList with the lookups the forms use: find by condition, filter, map, distinct and sums.
 */
public class UsList<T> extends ArrayList<T> {

    /** A condition written as a class; lambdas are taken as Function.P1 directly. */
    public interface Condition<T> extends Function.P1<T, Boolean> {
        boolean onCompare(T object);

        @Override
        default Boolean apply(T object) {
            return onCompare(object);
        }
    }

    public interface OnSumListener<T> {
        int onSum(T object);
    }

    public interface OnObjectCreateListener<T> {
        void onObjectCreate(T object);
    }

    public interface OnIterateListener<T> {
        void onIterate(Iterator<T> iterator, T item);
    }

    public UsList() {
    }

    public UsList(Collection<? extends T> items) {
        super(items);
    }

    /** Lets a list be filled where it is declared. */
    public UsList(OnObjectCreateListener<UsList<T>> initializer) {
        initializer.onObjectCreate(this);
    }

    /** The first item matching every condition, or null. */
    @SafeVarargs
    public final T find(Function.P1<T, Boolean>... conditions) {
        for (T item : this) {
            if (matches(item, conditions)) return item;
        }
        return null;
    }

    /** Same as find. */
    public T get(Function.P1<T, Boolean> condition) {
        return find(condition);
    }

    public UsList<T> findAll(Function.P1<T, Boolean> condition) {
        UsList<T> list = new UsList<>();
        for (T item : this) {
            if (condition.apply(item)) list.add(item);
        }
        return list;
    }

    public boolean contains(Function.P1<T, Boolean> condition) {
        return find(condition) != null;
    }

    public boolean containsNot(Function.P1<T, Boolean> condition) {
        return !contains(condition);
    }

    /** True when every item matches; an empty list gives true. */
    public boolean all(Function.P1<T, Boolean> condition) {
        return !contains(item -> !condition.apply(item));
    }

    public boolean removeAll(Function.P1<T, Boolean> condition) {
        return removeIf(condition::apply);
    }

    /** Removes the first item matching condition. */
    public boolean remove(Function.P1<T, Boolean> condition) {
        return remove((Object) find(condition));
    }

    public <R> UsList<R> select(Function.P1<T, R> selector) {
        UsList<R> list = new UsList<>();
        for (T item : this) list.add(selector.apply(item));
        return list;
    }

    /** The selected values without repeats, in first-seen order. */
    public <R> UsList<R> distinct(Function.P1<T, R> selector) {
        UsList<R> list = new UsList<>();
        for (T item : this) {
            R value = selector.apply(item);
            if (!list.contains(value)) list.add(value);
        }
        return list;
    }

    public int sum(OnSumListener<T> listener) {
        int sum = 0;
        for (T item : this) sum += listener.onSum(item);
        return sum;
    }

    /** Same as sum: the total of a count taken from every item. */
    public int size(OnSumListener<T> listener) {
        return sum(listener);
    }

    /** Runs action for every item. */
    public void loop(Action.P1<T> action) {
        for (T item : this) action.apply(item);
    }

    /** Walks the list with its iterator, so the listener may remove the current item. */
    public void forEachIterator(OnIterateListener<T> listener) {
        Iterator<T> iterator = iterator();
        while (iterator.hasNext()) listener.onIterate(iterator, iterator.next());
    }

    @SafeVarargs
    private static <T> boolean matches(T item, Function.P1<T, Boolean>... conditions) {
        for (Function.P1<T, Boolean> condition : conditions) {
            if (!condition.apply(item)) return false;
        }
        return true;
    }
}
