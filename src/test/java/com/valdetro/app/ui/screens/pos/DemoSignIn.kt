package com.valdetro.app.ui.screens.pos

import com.valdetro.app.AppDriver
import com.valdetro.app.core.data.Stage
import com.valdetro.stub.StubBackend

/** Past the splash, into the offline demo (sample data, no network). */
fun AppDriver.openOfflineDemo() {
    waitMs(2000)
    rule.runOnIdle { state.enterOfflineDemo() }
    waitMs(500)
}

/** Past the splash, the app pointed at [stub], into the stub's demo business ("Try the demo"). */
fun AppDriver.openStubDemo(stub: StubBackend) {
    waitMs(2000)
    rule.runOnIdle { state.setApiBase(stub.baseUrl); state.startDemo() }
    var left = 10_000L
    while (left > 0 && (state.stage != Stage.Main || state.products.isEmpty() || state.dashboard == null)) { waitMs(100); left -= 100 }
}
