package kotlin.collections;

import java.util.Collection;
import java.util.List;
import java.util.Set;

public final class CollectionsKt extends CollectionsKt___CollectionsKt {
    public static <T> boolean addAll(Collection<? super T> addAll, Iterable<? extends T> elements) {
        return CollectionsKt__MutableCollectionsKt.addAll(addAll, elements);
    }

    public static <T> int collectionSizeOrDefault(Iterable<? extends T> iterable, int i) {
        return CollectionsKt__IterablesKt.collectionSizeOrDefault(iterable, i);
    }

    public static <T> List<T> listOf(T... elements) {
        return CollectionsKt__CollectionsKt.listOf(elements);
    }

    public static <T> List<T> optimizeReadOnlyList(List<? extends T> optimizeReadOnlyList) {
        return CollectionsKt__CollectionsKt.optimizeReadOnlyList(optimizeReadOnlyList);
    }

    public static <T> T single(Iterable<? extends T> single) {
        return CollectionsKt___CollectionsKt.single(single);
    }

    public static void throwIndexOverflow() {
        CollectionsKt__CollectionsKt.throwIndexOverflow();
        throw null;
    }

    public static <T> List<T> toList(Iterable<? extends T> toList) {
        return CollectionsKt___CollectionsKt.toList(toList);
    }

    public static <T> Set<T> toSet(Iterable<? extends T> toSet) {
        return CollectionsKt___CollectionsKt.toSet(toSet);
    }
}
