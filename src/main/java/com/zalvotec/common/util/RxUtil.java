/*
 * Provides two RxJava 1 helpers. The first is a transformer, applied with compose, that runs the
 * upstream work on the io scheduler and delivers results on the Android main thread. The second is
 * an operator, applied with lift, that passes each event downstream only while the downstream
 * subscriber can still be reached.
 */
package com.zalvotec.common.util;

import java.lang.ref.WeakReference;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class RxUtil {

    /**
     * Work on the io scheduler, results on the main thread.
     */
    public static <T> Observable.Transformer<T, T> applySchedulers() {
        return new Observable.Transformer<T, T>() {
            @Override
            public Observable<T> call(Observable<T> observable) {
                // subscribeOn picks the thread the source runs on, while observeOn moves only the
                // events after it, so the callbacks below land on the main thread.
                return observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
            }
        };
    }

    /**
     * Same as applySchedulers, and builds a new transformer on each call.
     */
    public static <T> Observable.Transformer<T, T> getTransformer() {
        return applySchedulers();
    }

    /**
     * Holds the subscriber below it weakly, so a pending call does not keep a closed screen
     * alive; once it is gone, what arrives is dropped.
     */
    public static class WeakSubscriptionOperator<T> implements Observable.Operator<T, T> {
        @Override
        public Subscriber<? super T> call(Subscriber<? super T> child) {
            final WeakReference<Subscriber<? super T>> ref = new WeakReference<Subscriber<? super T>>(child);
            // Passing child to the Subscriber constructor shares its subscription list and
            // backpressure, so unsubscribing the child also unsubscribes this wrapper.
            return new Subscriber<T>(child) {
                @Override
                public void onCompleted() {
                    // The reference is read again for every event, so a subscriber collected
                    // mid-stream loses the rest of the stream, errors and completion included,
                    // without notice.
                    Subscriber<? super T> s = ref.get();
                    if (s != null) {
                        s.onCompleted();
                    }
                }

                @Override
                public void onError(Throwable e) {
                    Subscriber<? super T> s = ref.get();
                    if (s != null) {
                        s.onError(e);
                    }
                }

                @Override
                public void onNext(T t) {
                    Subscriber<? super T> s = ref.get();
                    if (s != null) {
                        s.onNext(t);
                    }
                }
            };
        }
    }
}
