/*
 * Holds one event's four values in final fields, with a required payload and priority and an
 * optional code and product data. Equality and hashing cover all four fields, and a null code or
 * product data equals only another null.
 */
package event;

final class EventValue extends Event {
    private final Integer code;
    private final Object payload;
    private final Priority priority;
    private final ProductData productData;

    EventValue(final Integer code, final Object payload, final Priority priority, final ProductData productData) {
        this.code = code;
        // Payload and priority are checked here so equals and hashCode can dereference them
        // without null tests; a null code or product data is allowed.
        if (payload == null) {
            throw new NullPointerException("Null payload");

        }
        this.payload = payload;
        if (priority == null) {
            throw new NullPointerException("Null priority");
        }
        this.priority = priority;
        this.productData = productData;
    }

    @Override
    public Integer getCode() {
        return code;
    }

    @Override
    public Object getPayload() {
        return payload;
    }

    @Override
    public Priority getPriority() {
        return priority;
    }

    @Override
    public ProductData getProductData() {
        return productData;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        // Any Event subclass can compare equal, since the other side is read through its getters
        // rather than its fields.
        if (o instanceof Event) {
            final Event that = (Event) o;
            return (this.code == null ? that.getCode() == null : this.code.equals(that.getCode())) &&
                    (this.payload.equals(that.getPayload())) &&
                    (this.priority.equals(that.getPriority()))
                    && (this.productData == null ? that.getProductData() == null : this.productData.equals(that.getProductData()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Each field's hash is mixed in after multiplying the running value by the same constant,
        // so field order changes the result; a null field adds 0.
        int h = 1;
        h *= 1_000_003;
        h ^= (code == null) ? 0 : code.hashCode();
        h *= 1_000_003;
        h ^= payload.hashCode();
        h *= 1_000_003;
        h ^= priority.hashCode();
        h *= 1_000_003;
        h ^= (productData == null) ? 0 : productData.hashCode();
        return h;
    }

    @Override
    public String toString() {
        return "Event{" + "code=" + code + ", payload=" + payload + ", priority=" + priority + ", productData=" + productData
                + "}";
    }
}
