package com.beldarix.beldarix2015.model.invform;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SchemaTest {

    // The server's schema ids become the names the lineup screen's schema spinner is matched by.
    @Test
    public void serverIdsMatchTheLocalSchemaNames() {
        Schema s = Schema.fromString("1343");
        assertEquals(new Schema(1, 3, 4, 3).toString(), s.toString());
        assertEquals(4, s.c);
        assertEquals("3-5-2", Schema.fromString(Schema.fromString("352").toString()).toString());
    }
}
