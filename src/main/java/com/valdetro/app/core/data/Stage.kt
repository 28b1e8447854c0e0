/*
 * Declares four app stages: Splash, Onboarding, Auth and Main.
 */
package com.valdetro.app.core.data

enum class Stage { Splash, Onboarding, Auth, Main }
