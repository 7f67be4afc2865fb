/*
 * Wraps a mapping function as a transformer. Subclasses implement map, and apply passes it to
 * upstream.map, so each item is converted and any exception map throws becomes an error of the
 * stream.
 */
package platform.mobile.core.net.subscriber;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;

/**
 * A map step usable with compose(..).
 */
public abstract class ResponseMapper<T, R> implements ObservableTransformer<T, R> {

    public abstract R map(T t) throws Exception;

    @Override
    public ObservableSource<R> apply(Observable<T> upstream) {
        return upstream.map(this::map);
    }
}
