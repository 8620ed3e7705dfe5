/*
 * Checks that kisa returns a JSON text with Korean characters intact through both decrypt methods,
 * and that text which was never encrypted decrypts to the empty string.
 */
package com.evnerix.dsu_abookn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KisaTest {

    @Test
    public void aKoreanJsonTextComesBackWhole() throws Exception {
        String json = "{\"userid\":\"20261234\",\"question\":\"수강신청은 언제 하나요?\"}";
        String sealed = new kisa().sencrypt(json);
        assertNotEquals(json, sealed);
        assertEquals(json, new kisa().sdecryptutf(sealed));
        // sdecrypt decodes with the default charset, so this line also relies on that charset
        // reading UTF-8.
        assertEquals(json, new kisa().sdecrypt(sealed));
    }

    @Test
    public void aTextThatWasNeverEncryptedGivesEmpty() throws Exception {
        assertEquals("", new kisa().sdecryptutf("{\"xidedu\":{\"xmsg\":\"Ok\"}}"));
        // Valid Base64 whose bytes do not decrypt also gives "".
        assertEquals("", new kisa().sdecrypt("c2VlZCBpcyBub3QgaGVyZQ=="));
    }
}
