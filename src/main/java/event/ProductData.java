package event;

/**
 * Product details an event may carry.
 */
public class ProductData {
}
