package de.rendavia.mticket.common;

import de.rendavia.mticket.model.product.CustomerCredit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class CollectionUtils {

    public static boolean isEmpty(List<?> list) {
        // A null list counts as empty.
        return (list == null) || (list.size() <= 0);
    }

    /**
     * Returns true for an empty list. A null list throws, while a null item list inside a credit
     * counts as empty.
     */
    public static boolean allItemsEmpty(List<CustomerCredit> list) {
        for (CustomerCredit customerCredit : list) {
            if (!isEmpty(customerCredit.getItems())) {
                return false;
            }
        }

        return true;
    }

    @SuppressWarnings("varargs")
    public static <T> List<T> listOf(T... elements) {
        final int size = elements.length;

        if (size == 0) {
            return Collections.emptyList();
        }

        ArrayList<T> result = new ArrayList<T>(size);
        for (T element : elements) {
            result.add(element);
        }

        return Collections.unmodifiableList(result);
    }

    /**
     * Creates an ArrayList from the provided elements. It will have exactly the
     * size of the elements arg. So if you want to modify it you should add
     * more empty space and therefore create the ArrayList manually.
     *
     * @param elements The elements
     * @param <T>      The generic
     * @return Returns the new ArrayList
     */
    @SuppressWarnings("varargs")
    public static <T> ArrayList<T> newArrayList(T... elements) {
        final int size = elements.length;
        if (size == 0) {
            return new ArrayList<T>();
        }

        ArrayList<T> result = new ArrayList<T>(size);
        for (T element : elements) {
            result.add(element);
        }

        return result;
    }

    /**
     * A copy that the caller may change; null gives an empty list.
     */
    public static <T> List<T> copyOf(List<T> list) {
        return list == null ? new ArrayList<T>() : new ArrayList<T>(list);
    }

    public static <T> List<T> emptyIfNull(List<T> list) {
        return list == null ? Collections.<T>emptyList() : list;
    }

    /**
     * Splits into consecutive parts of desiredSize with a shorter last part: 7 elements by 3 give
     * sizes 3, 3, 1. Parts are subList views, so structural changes to baseList invalidate them.
     * Null gives an empty result.
     */
    public static <T> List<List<T>> partition(List<T> baseList, int desiredSize) {
        List<List<T>> parts = new ArrayList<>();
        if (desiredSize <= 0) {
            throw new IllegalArgumentException("desiredSize must be 1 or greater");
        }
        if (baseList == null) {
            return parts;
        }

        int index = 0;
        while (index < baseList.size()) {
            int startIndex = index;
            int endIndex = index + desiredSize;
            parts.add(baseList.subList(startIndex, Math.min(endIndex, baseList.size())));
            index += desiredSize;
        }

        return parts;
    }

    /**
     * Inserting at index i keeps the copies in order at the front. An amount of zero or less adds
     * nothing.
     */
    public static <T> void prependRepeated(List<T> list, T element, int amount) {
        for (int i = 0; i < amount; i++) {
            list.add(i, element);
        }
    }
}
