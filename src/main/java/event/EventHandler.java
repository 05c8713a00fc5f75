/*
 * An event is either rejected or delivered with a DeliveryCallback.
 */
package event;

public interface EventHandler {
    void reject(Event event);
    void deliver(Event event, DeliveryCallback callback);

}
