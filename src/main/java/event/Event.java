/*
 * Static factories build EventValue instances with a null code; ofDefault and ofWithProductData
 * use DEFAULT priority, ofHighest uses HIGHEST, and only ofWithProductData sets product data.
 */
package event;

public abstract class Event {
    public static Event ofDefault(Object payload) {
        return new EventValue(null, payload, Priority.DEFAULT, null);
    }

    public static Event ofWithProductData(Object payload, ProductData data) {
        return new EventValue(null, payload, Priority.DEFAULT, data);
    }

    public static Event ofHighest(Object payload) {
        return new EventValue(null, payload, Priority.HIGHEST, null);
    }

    public abstract Integer getCode();

    public abstract Object getPayload();

    public abstract Priority getPriority();

    public abstract ProductData getProductData();
}
