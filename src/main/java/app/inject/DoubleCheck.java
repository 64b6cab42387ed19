/*
 * Makes a wrapped provider produce its value once and then hand that same value to every later
 * caller. It uses double-checked locking on volatile fields, with a sentinel that marks the empty
 * state. After filling the value, get drops the delegate. reentrantCheck handles the case where
 * the delegate's own get re-entered this wrapper and stored a different result.
 */
package app.inject;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DoubleCheck implements Provider {

    /**
     * The sentinel is compared by identity, so any value the delegate returns, null included,
     * counts as stored.
     */
    public static final Object uninitialized = new Object();

    public volatile Object  value;
    public volatile Provider delegate;

    public DoubleCheck(Provider delegate) {
        this.value = DoubleCheck.uninitialized;
        this.delegate = delegate;
    }

    public static <P extends Provider<T>, T> Provider<T> of(P delegate) {
        Preconditions.checkNotNull(delegate);
        // A provider that is already wrapped is returned as is, so wrapping it twice adds no
        // second lock.
        return delegate instanceof DoubleCheck ? delegate : new DoubleCheck(delegate);
    }

    /**
     * Throws if a value was already stored and differs from the new one;
     * otherwise returns the new value.
     */
    public static Object reentrantCheck(Object currentValue, Object newValue) {
        boolean isReentrant = currentValue != uninitialized && currentValue != newValue;
        if (isReentrant) {
            throw new IllegalStateException(
                    "Scoped provider was invoked recursively returning "
                            + "different results: "
                            + currentValue
                            + " & "
                            + newValue
                            + ". This is likely "
                            + "due to a circular dependency.");
        }

        return newValue;
    }

    @Override
    public Object get() {
        Object result = this.value;
        if (result == uninitialized) {
            synchronized(this) {
                result = this.value;
                if (result == uninitialized) {
                    result = this.delegate.get();

                    // The field is read again because delegate.get may have called back into get
                    // and stored a result; reentrantCheck throws if that result differs from the
                    // new one.
                    this.value = reentrantCheck(this.value, result);
                    this.delegate = null;
                }
            }
        }

        return result;
    }
}
