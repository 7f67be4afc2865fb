package common.collection;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * List filtering.
 */
public class ListFilter {

    /**
     * A new list of the items the condition accepts, in their order.
     */
    public static <T> List<T> filter(List<T> list, Predicate<? super T> condition) {
        List<T> result = new ArrayList<>();
        if (list != null) {
            for (T item : list) {
                if (condition.test(item)) {
                    result.add(item);
                }
            }
        }
        return result;
    }
}
