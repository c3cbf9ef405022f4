/*
 * Registers handlers per event type; subscribe returns T so calls can chain.
 */
package app.events;

import app.descriptor.ValueConsumer;

public interface Subscribable<T extends Subscribable<T>>
{
    <U> T subscribe(Class<U> eventType, ValueConsumer<? super U> handler);
}
