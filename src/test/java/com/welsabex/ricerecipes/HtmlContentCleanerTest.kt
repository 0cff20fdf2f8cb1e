/*
 * Checks that htmlcontentclearer turns named and numeric entities of either case, a spaced "< BR>"
 * tag and a bare u0026 into plain text, while keeping a lower-case <br>.
 */
package com.welsabex.ricerecipes

import org.junit.Assert.assertEquals
import org.junit.Test

class HtmlContentCleanerTest {
    @Test fun entitiesAndBreaksBecomePlainText() {
        val cleaned = HtmlContentCleaner().htmlcontentclearer("Salt &amp; pepper&#44; &frac12; cup &QUOT;rice&quot;< BR>350&deg;F u0026 more")
        assertEquals("Salt & pepper, ½ cup \"rice\"<br>350°F & more", cleaned)
    }
}
