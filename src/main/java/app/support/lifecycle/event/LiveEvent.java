/*
 * Wraps each observer in a guard that checks a shared pending flag, which setValue raises.
 */
package app.support.lifecycle.event;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * LiveData for events: each value is delivered once, not again to an observer that comes later.
 */
public class LiveEvent<T> extends MutableLiveData<T> {

    private final AtomicBoolean pending = new AtomicBoolean(false);

    @Override
    public void observe(LifecycleOwner owner, Observer<? super T> observer) {
        super.observe(owner, value -> {
            // The first wrapper to run clears the shared flag, so each value reaches only one
            // observer even when several are registered.
            if (pending.compareAndSet(true, false)) observer.onChanged(value);
        });
    }

    @Override
    public void setValue(T value) {
        // postValue also ends in setValue on the main thread, so posted values raise the flag too.
        pending.set(true);
        super.setValue(value);
    }
}
