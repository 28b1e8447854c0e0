/*
 * Defines the bottom bar tabs and every screen of the main stage. Each page names the tab it sits
 * under and, for nested screens, a parent page; back uses the parent and sends pages without one
 * to Home.
 */
package com.valdetro.app.core.data

/** The bottom navigation tabs, in bar order. */
enum class Tab { Home, Sell, Reports, People, More }

/**
 * For example, InvoiceForm goes back to Invoices, and Invoices goes back to Home.
 */
enum class Page(val tab: Tab, val parent: Page? = null) {
    Home(Tab.Home),
    Sell(Tab.Sell),
    Reports(Tab.Reports),
    People(Tab.People),
    More(Tab.More),
    Products(Tab.More),
    ProductForm(Tab.More, Products),
    Shops(Tab.More),
    ShopSchedule(Tab.More, Shops),
    ShopForm(Tab.More, Shops),
    Debts(Tab.People),
    DebtForm(Tab.People, Debts),
    Expenses(Tab.More),
    ExpenseForm(Tab.More, Expenses),
    CustomerForm(Tab.People, People),
    CustomerDetail(Tab.People, People),
    Growth(Tab.More),
    Settings(Tab.More),
    Profile(Tab.More),
    Assistant(Tab.More),
    Notifications(Tab.Home),
    Receipt(Tab.Sell),
    SyncIssues(Tab.More),
    Backup(Tab.More),
    Invoices(Tab.More),
    InvoiceForm(Tab.More, Invoices),
    InvoiceDetail(Tab.More, Invoices),
    Exports(Tab.More),
}
