/*
 * Checks that each Lang maps to its own strings table, and samples one Spanish and one English
 * entry.
 */
package com.valdetro.app.core.i18n

import org.junit.Assert.assertEquals
import org.junit.Test

class StringsTest {
    @Test
    fun eachLanguageGetsItsOwnTable() {
        assertEquals(Lang.entries.size, Lang.entries.map(::stringsFor).toSet().size)
        assertEquals("Inicio", stringsFor(Lang.ES).navHome)
        assertEquals("Margin", stringsFor(Lang.EN).marginLabel)
    }
}
