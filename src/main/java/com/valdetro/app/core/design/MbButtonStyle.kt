/*
 * Lists the six fixed visual styles a button can be given.
 */
package com.valdetro.app.core.design

enum class MbButtonStyle { Primary, Secondary, Ghost, Danger, Success, Dark }
