package event;

/**
 * Told the outcome of an event handed to EventHandler.deliver.
 */
public interface DeliveryCallback {
}
