/*
 * Hand-builds Parcels of tagged fields and checks what ll, II and O00 produce from them. Each
 * field begins with a header int whose high 16 bits hold the field's byte size and whose low 16
 * bits hold its id. object() puts one more header before all the fields, its high half being their
 * total size plus an adjustment.
 */
package com.google.android.gms.internal.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdsPartsTest {

    /**
     * For id 3 the header is 4 << 16 | 3 = 262147, followed by the 4-byte value, so each field
     * takes 8 bytes.
     */
    private static void intField(Parcel parcel, int id, int value) {
        parcel.writeInt(4 << 16 | id);
        parcel.writeInt(value);
    }

    /** Writes an object of the given fields (written by body) with the size it declares. */
    private static Parcel object(int declaredExtra, java.util.function.Consumer<Parcel> body) {
        Parcel fields = Parcel.obtain();
        body.accept(fields);
        Parcel parcel = Parcel.obtain();
        // A negative declaredExtra declares fewer bytes than body wrote.
        parcel.writeInt((fields.dataSize() + declaredExtra) << 16 | 20293);
        parcel.appendFrom(fields, 0, fields.dataSize());
        // appendFrom leaves the position at the end, so it is rewound for the reader.
        parcel.setDataPosition(0);
        return parcel;
    }

    @Test
    public void llRebuildsAJlFromTaggedFieldsInAnyOrder() {
        Parcel parcel = object(0, p -> {
            intField(p, 3, 33);
            intField(p, 77, 5);
            Parcel text = Parcel.obtain();
            text.writeString("hello");
            // This field's size is the text Parcel's byte size, not a fixed 4.
            p.writeInt(text.dataSize() << 16 | 2);
            p.appendFrom(text, 0, text.dataSize());
            intField(p, 1000, 9);
            intField(p, 1, 11);
        });
        jl value = (jl) new ll().createFromParcel(parcel);
        assertEquals(9, value.versionCode);
        assertEquals(11, value.value1);
        assertEquals("hello", value.text);
        assertEquals(33, value.value3);
        assertEquals(4, new ll().newArray(4).length);
    }

    @Test
    public void absentFieldsStayEmptyAndAShortObjectIsRejected() {
        jl value = (jl) new ll().createFromParcel(object(0, p -> intField(p, 1, 11)));
        assertNull(value.text);
        assertEquals(0, value.value3);
        // Declaring 12 of the 16 written bytes cuts off field 3's value, and IllegalStateException
        // is expected.
        assertThrows(IllegalStateException.class, () -> new ll().createFromParcel(object(-4, p -> {
            intField(p, 1, 11);
            intField(p, 3, 33);
        })));
    }

    @Test
    public void iiHandsItsStringToTheGI() {
        StringBuilder got = new StringBuilder();
        // The method reference is cast to GI, so GI has one abstract method; the assertion shows
        // it received the string once, unchanged.
        new II("unit-7").b((GI) got::append);
        assertEquals("unit-7", got.toString());
    }

    @Test
    public void o00WrapsOnlyStrings() throws Exception {
        assertEquals("text", ((N00) new O00().b("text").get()).a);
        // An Integer argument is expected to fail with ClassCastException instead of being
        // wrapped.
        assertThrows(ClassCastException.class, () -> new O00().b(42));
    }
}
