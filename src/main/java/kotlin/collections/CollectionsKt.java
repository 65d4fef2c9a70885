/*
 * Public static facade in which each method forwards to the matching CollectionsKt__ or
 * CollectionsKt___ helper class and returns its result unchanged.
 */
package kotlin.collections;

import java.util.Collection;
import java.util.List;
import java.util.Set;

public final class CollectionsKt extends CollectionsKt___CollectionsKt {
    public static <T> boolean addAll(Collection<? super T> collection, Iterable<? extends T> elements) {
        return CollectionsKt__MutableCollectionsKt.addAll(collection, elements);
    }

    public static <T> int collectionSizeOrDefault(Iterable<? extends T> iterable, int defaultSize) {
        return CollectionsKt__IterablesKt.collectionSizeOrDefault(iterable, defaultSize);
    }

    public static <T> List<T> listOf(T... elements) {
        return CollectionsKt__CollectionsKt.listOf(elements);
    }

    public static <T> List<T> optimizeReadOnlyList(List<? extends T> list) {
        return CollectionsKt__CollectionsKt.optimizeReadOnlyList(list);
    }

    public static <T> T single(Iterable<? extends T> iterable) {
        return CollectionsKt___CollectionsKt.single(iterable);
    }

    public static void throwIndexOverflow() {
        CollectionsKt__CollectionsKt.throwIndexOverflow();
        // This raises a NullPointerException if the delegate ever returns, so the method never
        // completes normally.
        throw null;
    }

    public static <T> List<T> toList(Iterable<? extends T> iterable) {
        return CollectionsKt___CollectionsKt.toList(iterable);
    }

    public static <T> Set<T> toSet(Iterable<? extends T> iterable) {
        return CollectionsKt___CollectionsKt.toSet(iterable);
    }
}
