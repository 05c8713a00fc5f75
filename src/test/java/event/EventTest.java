/*
 * Unit tests for the Event factories and EventValue. ofDefault, ofHighest and ofWithProductData
 * set the priority and product data and leave the code null. Equality and hash codes cover code,
 * payload, priority and product data. A null payload or priority is refused with a
 * NullPointerException carrying a fixed message.
 */
package event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class EventTest {

    @Test
    public void factoriesSetPriorityAndProductData() {
        ProductData data = new ProductData();
        assertEquals(Priority.DEFAULT, Event.ofDefault("p").getPriority());
        assertEquals(Priority.HIGHEST, Event.ofHighest("p").getPriority());
        Event withData = Event.ofWithProductData("p", data);
        assertEquals(Priority.DEFAULT, withData.getPriority());
        assertSame(data, withData.getProductData());
        assertNull(withData.getCode());
        assertNull(Event.ofDefault("p").getProductData());
    }

    @Test
    public void equalityAndHashCoverAllFourFields() {
        ProductData data = new ProductData();
        // A factory result equals an EventValue built by hand with a null code, so both compare
        // field by field.
        assertEquals(Event.ofWithProductData("p", data), new EventValue(null, "p", Priority.DEFAULT, data));
        assertEquals(Event.ofDefault("p").hashCode(), new EventValue(null, "p", Priority.DEFAULT, null).hashCode());
        assertNotEquals(Event.ofDefault("p"), Event.ofHighest("p"));
        assertNotEquals(Event.ofDefault("p"), Event.ofDefault("q"));
        // A different code alone breaks equality.
        assertNotEquals(Event.ofDefault("p"), new EventValue(3, "p", Priority.DEFAULT, null));
        assertEquals(new EventValue(3, "p", Priority.DEFAULT, null), new EventValue(3, "p", Priority.DEFAULT, null));
        // Product data counts too: a null value and a set one are not equal.
        assertNotEquals(Event.ofDefault("p"), Event.ofWithProductData("p", data));
        // An object of another type is never equal to an event.
        assertNotEquals(Event.ofDefault("p"), "p");
    }

    @Test
    public void payloadAndPriorityMustBeGiven() {
        assertEquals("Null payload", assertThrows(NullPointerException.class, () -> Event.ofDefault(null)).getMessage());
        assertEquals("Null priority", assertThrows(NullPointerException.class, () -> new EventValue(null, "p", null, null)).getMessage());
    }
}
