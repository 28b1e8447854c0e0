/*
 * Enumerates a fixed set of named icons, so code picks an icon by a constant.
 */
package com.valdetro.app.core.design

/**
 * Declaration order sets each constant's ordinal, so inserting or reordering entries changes any
 * ordinal that is stored or compared.
 */
enum class MbIcon {
    Home, Cart, Chart, Users, Menu, Search, Bell,
    ChevronLeft, ChevronRight, ChevronDown, Plus, Close, Check, Trash, Edit, Copy,
    Box, Coins, Store, Wallet, TrendingUp, TrendingDown, Warning, Clock, Calendar,
    Settings, Logout, User, Phone, Lock, WifiOff, Refresh, Send, Download, Qr,
    Camera, Filter, Star, Gift, Sparkles, Printer, Card, Truck, Tag, Doc, Grid,
    Scan, ArrowRight, Shield, Moon, Globe, Receipt, Target, Flame, Eye, EyeOff,
}
