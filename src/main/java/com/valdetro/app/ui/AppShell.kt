/*
 * Renders the app's root frame: a page area that swaps screens by the value of state.page, and a
 * bottom navigation bar that is shown only when that page has no parent. All data is read from the
 * shared AppState, and every tap writes back to it through selectTab. A tap therefore changes
 * state.page, and MainShell then recomposes with the new screen instead of calling screens
 * directly. BottomNav places four NavItem entries around a gap, and a raised cart button covers
 * that gap and shows the cart's item count.
 */
package com.valdetro.app.ui

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.valdetro.app.core.data.AppState
import com.valdetro.app.core.data.Page
import com.valdetro.app.core.data.Tab
import com.valdetro.app.core.design.MbIcon
import com.valdetro.app.core.design.MbIconView
import com.valdetro.app.core.design.MbTheme
import com.valdetro.app.ui.screens.home.HomeScreen
import com.valdetro.app.ui.screens.invoices.InvoiceDetailScreen
import com.valdetro.app.ui.screens.invoices.InvoiceFormScreen
import com.valdetro.app.ui.screens.invoices.InvoicesScreen
import com.valdetro.app.ui.screens.manage.CustomerFormScreen
import com.valdetro.app.ui.screens.manage.DebtFormScreen
import com.valdetro.app.ui.screens.manage.ExpenseFormScreen
import com.valdetro.app.ui.screens.manage.ExpensesScreen
import com.valdetro.app.ui.screens.manage.GrowthScreen
import com.valdetro.app.ui.screens.manage.ReceiptScreen
import com.valdetro.app.ui.screens.manage.ShopScheduleScreen
import com.valdetro.app.ui.screens.manage.ShopsScreen
import com.valdetro.app.ui.screens.more.AssistantScreen
import com.valdetro.app.ui.screens.more.BackupScreen
import com.valdetro.app.ui.screens.more.ExportsScreen
import com.valdetro.app.ui.screens.more.MoreScreen
import com.valdetro.app.ui.screens.more.NotificationsScreen
import com.valdetro.app.ui.screens.more.ProfileScreen
import com.valdetro.app.ui.screens.people.CustomerDetailScreen
import com.valdetro.app.ui.screens.people.PeopleScreen
import com.valdetro.app.ui.screens.pos.PosScreen
import com.valdetro.app.ui.screens.products.ProductFormScreen
import com.valdetro.app.ui.screens.products.ProductsScreen
import com.valdetro.app.ui.screens.reports.ReportsScreen

/** Tab/stack router with bottom navigation. */
@Composable
fun MainShell(state: AppState) {
    val c = MbTheme.colors
    // A page with a non-null parent is treated as pushed on top of another page, so the bar is
    // hidden for it; a page with a null parent counts as a tab root and gets the bar.
    val showNav = state.page.parent == null

    // The status-bar inset is applied once here, so every screen starts below it; the
    // navigation-bar inset is applied only inside BottomNav.
    Column(
        Modifier.fillMaxSize().background(c.bg).windowInsetsPadding(WindowInsets.statusBars),
    ) {
        // weight(1f) gives the page area all the height the bar leaves over, so a tall screen
        // cannot push the bar off the bottom.
        Box(Modifier.weight(1f)) {
            // Each change of state.page animates: the new screen fades in over 180 ms while
            // sliding in from the right by 1/24 of its width (1080 px wide starts 45 px to the
            // right), and the old one fades out over 120 ms.
            AnimatedContent(
                targetState = state.page,
                transitionSpec = {
                    (fadeIn(tween(180)) + slideInHorizontally(tween(180)) { it / 24 }) togetherWith
                        fadeOut(tween(120))
                },
                label = "page",
            ) { page ->
                when (page) {
                    Page.Home -> HomeScreen(state)
                    Page.Sell -> PosScreen(state)
                    Page.Reports -> ReportsScreen(state)
                    Page.People -> PeopleScreen(state)
                    Page.More -> MoreScreen(state)
                    Page.Products -> ProductsScreen(state)
                    Page.ProductForm -> ProductFormScreen(state)
                    Page.Shops -> ShopsScreen(state)
                    Page.ShopSchedule -> ShopScheduleScreen(state)
                    // Screens are not one per page: ShopForm reuses ShopsScreen, Settings reuses
                    // MoreScreen, SyncIssues and Backup share BackupScreen, and Debts is
                    // PeopleScreen called with a second argument of true.
                    Page.ShopForm -> ShopsScreen(state)
                    Page.Debts -> PeopleScreen(state, true)
                    Page.DebtForm -> DebtFormScreen(state)
                    Page.Expenses -> ExpensesScreen(state)
                    Page.ExpenseForm -> ExpenseFormScreen(state)
                    Page.CustomerForm -> CustomerFormScreen(state)
                    Page.CustomerDetail -> CustomerDetailScreen(state)
                    Page.Growth -> GrowthScreen(state)
                    Page.Settings -> MoreScreen(state)
                    Page.Profile -> ProfileScreen(state)
                    Page.Assistant -> AssistantScreen(state)
                    Page.Notifications -> NotificationsScreen(state)
                    Page.Receipt -> ReceiptScreen(state)
                    Page.SyncIssues -> BackupScreen(state)
                    Page.Backup -> BackupScreen(state)
                    Page.Invoices -> InvoicesScreen(state)
                    Page.InvoiceForm -> InvoiceFormScreen(state)
                    Page.InvoiceDetail -> InvoiceDetailScreen(state)
                    Page.Exports -> ExportsScreen(state)
                }
            }
        }
        // Placed after the weighted Box in the Column, the bar sits below the page area and takes
        // only its own height.
        if (showNav) BottomNav(state)
    }
}

@Composable
private fun BottomNav(state: AppState) {
    val c = MbTheme.colors
    // t supplies the label strings passed to each NavItem.
    val t = state.t
    // A Box rather than a Column lets the cart button overlap the top edge of the Row.
    Box {
        Row(
            Modifier
                .fillMaxWidth()
                .background(c.surface)
                .windowInsetsPadding(WindowInsets.navigationBars)
                .padding(top = 8.dp, bottom = 8.dp),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // An item is active when the current page's tab matches, so it is highlighted for any
            // page that belongs to that tab, not only for the tab root.
            NavItem(MbIcon.Home, t.navHome, state.page.tab == Tab.Home) { state.selectTab(Tab.Home) }
            NavItem(MbIcon.Chart, t.navReports, state.page.tab == Tab.Reports) { state.selectTab(Tab.Reports) }
            // With SpaceEvenly the spacer counts as a fifth child, so it stays centred between the
            // two pairs; at 60dp it is slightly wider than the 58dp button above it, so neither
            // neighbour sits under the button.
            Spacer(Modifier.width(60.dp)) // FAB gap
            NavItem(MbIcon.Users, t.navPeople, state.page.tab == Tab.People) { state.selectTab(Tab.People) }
            NavItem(MbIcon.Menu, t.navMore, state.page.tab == Tab.More) { state.selectTab(Tab.More) }
        }
        // Center cart FAB, raised above the bar.
        Box(
            Modifier
                .align(Alignment.TopCenter)
                .offset(y = (-16).dp)
                .size(58.dp)
                .shadow(10.dp, CircleShape)
                .clip(CircleShape)
                .background(Brush.linearGradient(listOf(Color(0xFF0269E9), Color(0xFF0B37A1))))
                .clickable { state.selectTab(Tab.Sell) },
            contentAlignment = Alignment.Center,
        ) {
            // The negative offset lifts the button 16dp above the bar's top edge, and a tap goes
            // through selectTab(Tab.Sell), the same path the nav items use.
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                MbIconView(MbIcon.Cart, 23.dp, Color.White)
            }
            // Item count badge
            if (!state.cart.isEmpty()) {
                // The badge is drawn only when the cart is not empty; it is a 17dp circle pinned
                // inside the button's top-right corner by the 6dp padding.
                Box(
                    Modifier.align(Alignment.TopEnd).padding(top = 6.dp, end = 6.dp).size(17.dp)
                        .clip(CircleShape).background(Color(0xFF73D31C)),
                    contentAlignment = Alignment.Center,
                ) {
                    // The count is printed as-is at 9sp inside the fixed 17dp circle.
                    Text(
                        "${state.cartCount}",
                        style = MaterialTheme.typography.labelSmall.copy(fontSize = 9.sp),
                        color = Color(0xFF072B7A),
                    )
                }
            }
        }
    }
}

@Composable
private fun NavItem(icon: MbIcon, label: String, active: Boolean, onClick: () -> Unit) {
    val c = MbTheme.colors
    // clip comes before clickable so the ripple is rounded, and padding comes after it so the
    // padded area is also part of the touch target.
    Column(
        Modifier.clip(RoundedCornerShape(12.dp)).clickable(onClick = onClick)
            .padding(horizontal = 10.dp, vertical = 2.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The icon and the label switch between primary and textMuted on the same active flag.
        MbIconView(icon, 21.dp, if (active) c.primary else c.textMuted)
        Spacer(Modifier.height(3.dp))
        // One line with an ellipsis keeps long labels from wrapping and changing the bar's height.
        Text(
            label,
            style = MaterialTheme.typography.labelSmall.copy(fontSize = 10.sp),
            color = if (active) c.primary else c.textMuted,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        Spacer(Modifier.height(2.dp))
        // The indicator is always laid out and is only transparent when inactive, so every item
        // keeps the same height and labels don't shift when the selection changes.
        Box(
            Modifier.size(width = 16.dp, height = 2.dp).clip(CircleShape)
                .background(if (active) c.primary else Color.Transparent),
        )
    }
}
